/*
 * Click listener base that carries one arbitrary object, set before the click, for the subclass's
 * onClick to read.
 */
package com.calrozo.ui;

import android.view.View;

public abstract class ParameterClickListener implements View.OnClickListener {

    private Object mParam;

    public void setParam(Object param) {
        mParam = param;
    }

    public Object getParam() {
        return mParam;
    }
}
