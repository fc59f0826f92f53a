#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: makes the Android parts that Maven cannot.

- puts each AAR's classes.jar on the class path (target/classes, or target/test-classes for
  test-only AARs),
- compiles the AARs' and the app's resources with aapt2 and links them into target/resources.ap_
  and the app's R.java,
- writes an R.java for each library package with the merged ids of the names in its own R.txt,
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_PACKAGE = "at.orf.teletext"
R_DIR = os.path.join(TARGET, "generated-sources/r")
FLAT_DIR = os.path.join(TARGET, "aapt2")


def aar_list(name):
    path = os.path.join(TARGET, name)
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_classes(aar, zf, dest):
    """Copies classes.jar and libs/*.jar entries of one AAR into dest."""
    for entry in zf.namelist():
        if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
            jar_path = os.path.join(FLAT_DIR, os.path.basename(aar) + "-" + entry.replace("/", "_"))
            with open(jar_path, "wb") as out:
                out.write(zf.read(entry))
            with zipfile.ZipFile(jar_path) as jar:
                for member in jar.namelist():
                    if member.startswith("META-INF/") and not member.endswith(".kotlin_module"):
                        continue
                    jar.extract(member, dest)


def symbols(text):
    """Maps (type, name) to (java type, value) for the lines of an R.txt."""
    table = {}
    for line in text.splitlines():
        match = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if match:
            table[(match.group(2), match.group(3))] = (match.group(1), match.group(4))
    return table


def write_library_r(package, names, merged):
    by_type = {}
    for (kind, name) in sorted(names):
        if (kind, name) in merged:
            by_type.setdefault(kind, []).append((name,) + merged[(kind, name)])
    folder = os.path.join(R_DIR, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind, entries in sorted(by_type.items()):
        lines.append("  public static final class %s {" % kind)
        for name, java_type, value in entries:
            lines.append("    public static final %s %s = %s;" % (java_type, name, value))
        lines.append("  }")
    lines.append("}")
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    os.makedirs(FLAT_DIR, exist_ok=True)
    main_aars = aar_list("aars.txt")
    test_aars = [a for a in aar_list("aars-test.txt") if a not in main_aars]
    flats, libraries = [], {}
    for aar in main_aars + test_aars:
        dest = os.path.join(TARGET, "classes" if aar in main_aars else "test-classes")
        with zipfile.ZipFile(aar) as zf:
            unpack_classes(aar, zf, dest)
            names = zf.namelist()
            if "R.txt" in names and "AndroidManifest.xml" in names:
                package = re.search(r'package="([^"]+)"', zf.read("AndroidManifest.xml").decode()).group(1)
                libraries.setdefault(package, set()).update(symbols(zf.read("R.txt").decode()))
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                res_dir = os.path.join(FLAT_DIR, os.path.basename(aar) + "-res")
                zf.extractall(res_dir, res)
                flat = res_dir + ".zip"
                subprocess.run(["aapt2", "compile", "--dir", os.path.join(res_dir, "res"), "-o", flat],
                               check=True)
                flats.append(flat)
    app_flat = os.path.join(FLAT_DIR, "app.zip")
    subprocess.run(["aapt2", "compile", "--dir", os.path.join(BASE, "src/main/res"), "-o", app_flat],
                   check=True)
    r_txt = os.path.join(TARGET, "R.txt")
    link = ["aapt2", "link", "--auto-add-overlay", "-I", FRAMEWORK, "--manifest", MANIFEST,
            "--java", R_DIR, "--output-text-symbols", r_txt,
            "-o", os.path.join(TARGET, "resources.ap_")]
    for flat in flats + [app_flat]:
        link += ["-R", flat]
    subprocess.run(link, check=True)
    with open(r_txt) as f:
        merged = symbols(f.read())
    for package, names in libraries.items():
        if package != APP_PACKAGE:
            write_library_r(package, names, merged)
    config_dir = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    sys.exit(main())
