/*
 * Custom view that paints two black lines, a vertical one on the left and a horizontal one along
 * the bottom, each inset edge pixels from the borders.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class GraphView extends View {

    Wind wind;
    static int edge = 5;
    Paint paint;



    public GraphView(Context context, Wind wind) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        this.wind = wind;
    }

    @Override public void onDraw(Canvas canvas) {
        int xlen = getWidth();
        int ylen = getHeight();
        // For a 200 by 100 view, the lines run from (5,5) to (5,95) and from (5,95) to (195,95).
        canvas.drawLine(edge,edge,edge,ylen-edge,paint);
        canvas.drawLine(edge,ylen-edge,xlen-edge,ylen-edge,paint);

    }


     public void drawWindHistory( ArrayList<Wind> windHistory) {

    }

}
