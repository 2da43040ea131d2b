/*
 * A static copy of Seekbar_package's private helper that builds top-left RelativeLayout params
 * from pixel doubles.
 */
package com.renberio.mjxh;

import android.widget.RelativeLayout;

public class SetPosition {

    /**
     * Example: (10.7, 0, 0, 40.2) gives margins 10 and 0, a WRAP_CONTENT width and a height of 40.
     */
    public static RelativeLayout.LayoutParams setlayout(double marginleft, double margintop, double width, double height){
        RelativeLayout.LayoutParams paramsz = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsz.setMargins((int)marginleft, (int)margintop, 0, 0);
        if(width!=0) {
            paramsz.width = (int) width;
        }
        if(height!=0) {
            paramsz.height = (int) height;
        }

        return paramsz;

    }
}
