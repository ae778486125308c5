/*
 * Draws a week's schedule as a grid of small dots on a new bitmap. The first array index picks the
 * column and the second picks the row. Dots whose value is 1 are drawn in the highlight colour,
 * and all others in grey.
 */
package cn.ixvaren.edu.ytvc.timetable.model.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.ixvaren.android.utils.DensityUtil;

public class WeekCellUtil {

    public static Bitmap getSyllabusBitmap(Context context, int[][] weekdatas) {
        int witdh = DensityUtil.dip2px(context, 4);
        int r = witdh / 2;
        int space = DensityUtil.dip2px(context, 1.5f);
        // The bitmap fits every dot plus one gap between neighbours. For example, if the 4 dp and
        // 1.5 dp become 8 px and 3 px, seven columns need 7*8 + 6*3 = 74 px. The height uses the
        // length of the first row, so the array must be non-empty and every inner array must be no
        // longer than the first.
        int bw = witdh * weekdatas.length + space * (weekdatas.length - 1);
        int bh = witdh * weekdatas[0].length + space * (weekdatas[0].length - 1);

        Bitmap weekCellBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(weekCellBitmap);
        Paint light = new Paint();
        light.setARGB(255, 18, 221, 212);
        light.setAntiAlias(true);
        light.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint grey = new Paint();
        grey.setARGB(255, 207, 219, 219);
        grey.setAntiAlias(true);
        grey.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int i = 0; i < weekdatas.length; i++) {
            for (int j = 0; j < weekdatas[i].length; j++) {
                if (weekdatas[i][j] == 1) {
                    // Each dot's centre is offset by its radius, plus one diameter and one gap per
                    // preceding column or row.
                    canvas.drawCircle(r + i * (r * 2) + i * space, r + j * (r * 2) + j * space, r, light);
                } else {
                    canvas.drawCircle(r + i * (r * 2) + i * space, r + j * (r * 2) + j * space, r, grey);
                }

            }
        }


        return weekCellBitmap;
    }
}
