package com.pelrario.gorillainphoneprank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>A class to do the Slicing of bitmap to a list . starting from the starting point to the end point
 */
public class BitmapTileLoader {

    /**
     * Decodes the tiles from startPosition to endPosition, both inclusive, from an asset image cut
     * into an even grid. Returns null if the asset cannot be read.
     */
    public static Bitmap[] loadTiles(Context context, String imgPath, int numbTileCols, int numbTileRows, int startPosition, int endPosition) {

        try {
            // Get input stream
            InputStream is = context.getAssets().open(imgPath);


            // Get options that we can find out size of bitmap without loading data into memory
            BitmapFactory.Options optionsJustBounds = new BitmapFactory.Options();
            optionsJustBounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, optionsJustBounds);

            // tileWidth and tileHeight are floats because the image size might not divide evenly into tiles
            float tileWidth = optionsJustBounds.outWidth / (float) numbTileCols;
            // For example, a width of 100 over 3 columns gives 33.33, so column 1 spans x 33 to 66
            // after truncation.
            float tileHeight = optionsJustBounds.outHeight / (float) numbTileRows;

            // Load data into memory
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Inclusive range: start 2 and end 4 give three bitmaps.
            Bitmap[] result = new Bitmap[endPosition - startPosition + 1];
            // The bounds pass read the stream, so the region decoder starts again from its beginning.
            is.reset();
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(is, false);

            for (int i = startPosition, resultNumber = 0; i <= endPosition; i++, resultNumber++) {
                // Tiles are numbered row by row. With 5 columns, index 7 is column 2, row 1.
                int col = i % numbTileCols;
                int row = i / numbTileCols;
                Bitmap part = regionDecoder.decodeRegion(new Rect((int) (col * tileWidth), (int) (row * tileHeight),
                        (int) (col * tileWidth + tileWidth), (int) (row * tileHeight + tileHeight)), options);

                result[resultNumber] = part;

            }
            regionDecoder.recycle();
            is.close();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }
}
