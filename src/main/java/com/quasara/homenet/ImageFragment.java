/*
 * Shows one picture named by the "media" argument, which also becomes the title, and loads it from
 * a file in the app's private storage. Without that argument, the layout is returned with no title
 * and no image.
 */
package com.quasara.homenet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Locale;

public class ImageFragment extends HomeNetFragment {
  /************************************************************************
    HomeNetFragment methods
  */
  
  @Override
//Called to instantiate the fragment's user interface
public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inherited method
    View root = inflater.inflate(R.layout.image, container,false);
    String media = getArguments().getString("media");
    if (media == null || media.length() == 0) return root;
    setTitle(root, media);
    // The title becomes the file name in lower case with spaces as underscores, so "Front Door"
    // opens "front_door". A failure to open the file is printed and leaves the image view empty.
    media = media.toLowerCase(Locale.US).replace(' ','_');
    try (InputStream stream = stage.openFileInput(media)) {
      Drawable pict = Drawable.createFromStream(stream,media);
      ImageView v = (ImageView)root.findViewById(android.R.id.empty);
      v.setImageDrawable(pict);
    } catch (Exception x) {
      x.printStackTrace();
    }
    return root; }

  @Override
public String getScreen ()  { return "DVC"; }

}		// End of class ImageFragment
