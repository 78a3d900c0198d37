package com.example.orangebird.model;

import java.util.List;

/**
 * One page of trainings; more is false on the last page.
 */
public class TrainList {
    boolean more;

    List<Train> list;

    public boolean getMore() {
        return more;
    }

    public List<Train> getList() {
        return list;
    }
}
