// Stand-in for the crash-report service's kit: it reports nothing.
package com.crashlytics.android

class Crashlytics
