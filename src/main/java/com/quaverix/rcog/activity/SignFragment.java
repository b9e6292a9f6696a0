/*
 * Lets the user draw a signature on a GestureOverlayView and, when the save button is pressed,
 * writes the drawn view as a JPEG to the external storage root. The overlay's drawing cache is
 * enabled at view creation so saveSign can read it as a bitmap; after a save the overlay is
 * cleared and its cache dropped.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quaverix.rcog.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SignFragment extends Fragment {

    Button buttonSave;
    GestureOverlayView gestureOverlayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.draw_layout, container, false);

        buttonSave = (Button) rootView.findViewById(R.id.sign_save_button);
        gestureOverlayView = (GestureOverlayView)rootView.findViewById(R.id.sign_gestureOverlayView);
        gestureOverlayView.setDrawingCacheEnabled(true);

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSign();
            }
        });



        return rootView;
    }

    void saveSign(){
        try{
            // Any failure from here to the close, such as a missing cache or a storage error,
            // lands in the catch and only shows a toast.
            Bitmap bm = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());
            Calendar calendar = Calendar.getInstance();
            String miliSec = String.valueOf(calendar.getTimeInMillis());
            // The name is the current time in milliseconds plus a suffix, e.g. 12345 gives
            // "12345_sign.jpg".
            File f = new File(Environment.getExternalStorageDirectory()
                    + File.separator + miliSec+"_sign" + ".jpg");

            // A file with the same name is deleted first so createNewFile starts from an empty
            // file.
            if(f.exists()){
                f.delete();
            }
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            //Clear all
            gestureOverlayView.clear(true);
            // Destroying the cache makes the next save build it again from the new drawing instead
            // of reusing the cleared one.
            gestureOverlayView.destroyDrawingCache();


        }
        catch(Exception e)

        {
            Toast.makeText(getActivity(), "Signature could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
