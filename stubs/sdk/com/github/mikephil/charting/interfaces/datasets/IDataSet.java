// Stand-in for MPAndroidChart 3.0.x's IDataSet (a chart renderer): a labelled list of entries with its value formatter.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();
}
