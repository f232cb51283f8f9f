/*
 * Callbacks the grid view calls when a timed touch collection starts and when its recorded paths
 * are ready.
 */
package com.meltenex.view.neuroslide.test;

import com.meltenex.view.data.RawData;

import java.util.ArrayList;

public interface MiSignListener {

    void onStartCollecting();

    void onCollectDataFinished(ArrayList<ArrayList<RawData>> resultList);
}
