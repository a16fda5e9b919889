/*
 * Checks that VideoViewCustom takes its measured size only from setDimensions, whatever the parent
 * offers.
 */
package com.lorrovio.bac;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewCustomTest {
    @Test
    public void measuresToTheGivenDimensionsOnly() {
        VideoViewCustom view = new VideoViewCustom(RuntimeEnvironment.getApplication());
        int parent = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        view.measure(parent, parent);
        // Before setDimensions, an exact 500 by 500 offer still measures 0 by 0.
        assertEquals(0, view.getMeasuredWidth());
        assertEquals(0, view.getMeasuredHeight());
        view.setDimensions(320, 180);
        view.measure(parent, parent);
        // After setDimensions(320, 180) the size is 320 by 180, not the parent's 500.
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(180, view.getMeasuredHeight());
    }
}
