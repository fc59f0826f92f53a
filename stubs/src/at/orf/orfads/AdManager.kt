// Stand-in for the broadcaster's ad library, which is not rebuilt here: it shows no ads.
package at.orf.orfads

import android.app.Application

class AdManager(val application: Application)
