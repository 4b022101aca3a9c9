// Stand-in for PercentageChartView's colour callback (not served by any registry here): colours picked from the current progress.
package com.ramijemli.percentagechartview.callback;

public interface AdaptiveColorProvider {
    int provideProgressColor(float progress);

    int provideBackgroundColor(float progress);

    int provideTextColor(float progress);

    int provideBackgroundBarColor(float progress);
}
