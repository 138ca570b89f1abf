package refresh

import android.content.Context
import android.widget.ProgressBar

/** The header shown above a list while it is pulled to refresh: a spinning progress indicator. */
class RefreshHeaderView(context: Context) : ProgressBar(context)
