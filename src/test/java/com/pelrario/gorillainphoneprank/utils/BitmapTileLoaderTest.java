/*
 * Cuts a small asset into tiles whose edge tiles have uneven sizes. It checks how many tiles come
 * back and the size of each, and that an absent asset gives null.
 */
package com.pelrario.gorillainphoneprank.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Decodes from where the stream stands, as a device does.
public class BitmapTileLoaderTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void cutsTilesRowByRowFromStartToEnd() {
        // tiles.png is 31 x 21: 3 columns 10, 10 and 11 wide, 2 rows 10 and 11 high.
        Bitmap[] tiles = BitmapTileLoader.loadTiles(context, "tiles.png", 3, 2, 2, 4);
        // Tiles counted row by row are 10x10, 10x10, 11x10, 10x11, 10x11 and 11x11. The expected
        // sizes are tiles 2 to 4, so both ends of the 2 to 4 range are inclusive.
        int[][] sizes = {{11, 10}, {10, 11}, {10, 11}};
        assertEquals(sizes.length, tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            assertEquals("tile " + i, sizes[i][0], tiles[i].getWidth());
            assertEquals("tile " + i, sizes[i][1], tiles[i].getHeight());
        }
        // A missing asset yields null rather than an empty array.
        assertNull(BitmapTileLoader.loadTiles(context, "missing.png", 3, 2, 0, 5));
    }
}
