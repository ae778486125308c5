/*
 * Gives ViewPager pages a scale-and-tilt effect based on each page's offset from the centre, where
 * position 0 is the centred page and ±1 is one full page to either side. The page shrinks from
 * full size to 85% and turns about its vertical axis by 20 degrees per page of offset.
 */
package cn.ixvaren.edu.ytvc.timetable.model.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CourseCellDetailTransformation implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MAX_ROTATE = 30f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // At the centre the scale is 1. It falls linearly and reaches the 0.85 floor once the
        // offset is 0.15. For example, position 0.1 gives 0.9, and position 0.5 gives 0.85.
        float scaleVaule=Math.max(MIN_SCALE, (1 - Math.abs(position))) ;
        // The angle keeps growing past one page: position -0.5 gives 10 degrees and position 1.5
        // gives 30.
        float rotateValue=20f*(Math.abs(position));

        // Nothing is reset here, so a page beyond -1 keeps the last scale and rotation it was
        // given.
        if (position < -1) {
            // pages far off to the left are left untouched
        }
        else if (position < 0) {

            page.setScaleX(scaleVaule);
            page.setScaleY(scaleVaule);
            // Left-hand pages get a positive angle and right-hand pages a negative one, so the two
            // sides turn in opposite directions.
            page.setRotationY(rotateValue);

        }
        else if (position >= 0 && position < 1) {

            page.setScaleX(scaleVaule);
            page.setScaleY(scaleVaule);
            page.setRotationY(-rotateValue);

        }
        else if (position >= 1) {
            page.setScaleX(scaleVaule);
            page.setScaleY(scaleVaule);
            page.setRotationY(-rotateValue);
        }
    }
}
