#!/usr/bin/env python3
"""Stand-in for the teletext HTTP API that the app reads, which cannot be had here.

Serves the three calls of TeletextApi from the data set in teletext_data.json beside it:
  GET /channels                        the channels (name, language, logoUrl)
  GET /channels/{name}                 one channel with lastPage and its rubrics
  GET /channels/{name}/pages/{page}    one page with its neighbours and subpages
A missing page answers 404 with {"previousPage": N}, N the nearest lower page (0 if none); an
unknown channel answers 404. Subpage images and logos are plain PNGs that it makes itself. It
listens on this machine only, on the address of the app's api_base_url string resource.
"""
import json
import os
import re
import struct
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")
WIDTH, HEIGHT = 480, 360  # 40 x 24 cells of 12 x 15 pixels

with open(os.path.join(HERE, "teletext_data.json")) as f:
    CHANNELS = {c["name"]: c for c in json.load(f)["channels"]}
with open(STRINGS) as f:
    BASE_URL = re.search(r'<string name="api_base_url">([^<]+)</string>', f.read()).group(1)


def png(width, height, pixel):
    """A PNG of width x height whose colour at (x, y) is pixel(x, y)."""
    rows = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def page_numbers(channel):
    return sorted(int(n) for n in channel["pages"])


def page_json(channel, number):
    numbers = page_numbers(channel)
    index = numbers.index(number)
    subpages = []
    for i, sub in enumerate(channel["pages"][str(number)]):
        links = [dict({"channel": None, "page": None, "url": None}, **link) for link in sub["links"]]
        subpages.append({
            "number": i + 1,
            "imageUrl": "%simages/%s/%d/%d.png" % (BASE_URL, channel["name"], number, i + 1),
            "altText": sub["altText"],
            "url": "%schannels/%s/pages/%d" % (BASE_URL, channel["name"], number),
            "links": links,
        })
    return {
        "number": number,
        "channel": channel["name"],
        "previousPage": numbers[index - 1] if index > 0 else 0,
        "nextPage": numbers[index + 1] if index + 1 < len(numbers) else 0,
        "statisticCategory": "teletext/%s/%d" % (channel["name"], number),
        "adCategory": channel["name"].lower(),
        "subpages": subpages,
    }


def subpage_image(channel, number, sub):
    """The channel's colour, lighter per subpage, with the link areas in white."""
    cells = set()
    for link in channel["pages"][str(number)][sub - 1]["links"]:
        c = link["coords"]
        cells.update((col, row) for col in range(c["col"], c["col"] + c["width"])
                     for row in range(c["row"] - 1, c["row"] - 1 + c["height"]))
    base = tuple(min(255, v + 40 * (sub - 1)) for v in channel["color"])
    return png(WIDTH, HEIGHT, lambda x, y: (255, 255, 255) if (x // 12, y // 15) in cells else base)


def channel_summary(channel):
    return {"name": channel["name"], "language": channel["language"],
            "logoUrl": "%slogos/%s.png" % (BASE_URL, channel["name"])}


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        parts = [p for p in urlparse(self.path).path.split("/") if p]
        channel = CHANNELS.get(parts[1]) if len(parts) > 1 else None
        if parts == ["channels"]:
            return self.send(200, [channel_summary(c) for c in CHANNELS.values()])
        if parts[:1] == ["channels"] and channel is None:
            return self.send(404, {"error": "unknown channel"})
        if len(parts) == 2 and parts[0] == "channels":
            return self.send(200, dict(channel_summary(channel), lastPage=page_numbers(channel)[-1],
                                       rubrics=channel["rubrics"]))
        if len(parts) == 4 and parts[0] == "channels" and parts[2] == "pages" and parts[3].isdigit():
            number = int(parts[3])
            if str(number) in channel["pages"]:
                return self.send(200, page_json(channel, number))
            lower = [n for n in page_numbers(channel) if n < number]
            return self.send(404, {"previousPage": lower[-1] if lower else 0})
        if len(parts) == 2 and parts[0] == "logos" and parts[1][:-4] in CHANNELS:
            color = CHANNELS[parts[1][:-4]]["color"]
            return self.send(200, png(160, 48, lambda x, y: color), "image/png")
        if len(parts) == 4 and parts[0] == "images" and parts[1] in CHANNELS and parts[2] in CHANNELS[parts[1]]["pages"]:
            sub = int(parts[3][:-4]) if parts[3][:-4].isdigit() else 0
            if 1 <= sub <= len(CHANNELS[parts[1]]["pages"][parts[2]]):
                return self.send(200, subpage_image(CHANNELS[parts[1]], int(parts[2]), sub), "image/png")
        return self.send(404, {"error": "not found"})

    def send(self, status, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    address = urlparse(BASE_URL)
    server = ThreadingHTTPServer(("127.0.0.1", address.port), Handler)
    print("teletext stand-in serving %s" % BASE_URL, flush=True)
    server.serve_forever()
