package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no registry here serves: the framework's own
 * Fragment does the work.
 */
public class Fragment extends android.app.Fragment {
}
