package net.melderix.sdr.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class AndroidImageConverter
{
	// Scales the source image to 64x64 and writes it as PNG; returns false on any failure.
	public static boolean convertJpgToPng(String imageOriginalPath, String imageDestPath) {
        boolean val = true;

        try {
            // Non-square sources are stretched to 64x64. An undecodable file makes decodeFile
            // return null, so scaling throws and the method returns false.
            Bitmap resizedImage = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageOriginalPath), 64, 64, true);
            OutputStream stream = new FileOutputStream(imageDestPath);
            resizedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

            stream.close();
        }
        catch (Exception e) {
            val = false;
        }

        return val;
	}
}
