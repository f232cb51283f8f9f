package com.meltenex.view.neuroslide;

import com.meltenex.view.data.Data;

import java.util.List;

public interface MiSignListener {

    /**
     * Gets the samples of the finished input, handed over timeDelay ms after the last lift.
     */
    void onInputComplete(List<Data> data);
}
