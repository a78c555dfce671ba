/*
 * Plays one media file named by the "media" argument. The name is lowercased and its spaces become
 * underscores. The app's private file of that name is copied to external storage and played in a
 * VideoView. When playback completes, the copy is deleted and the page is popped off the back
 * stack.
 */
package com.quasara.homenet;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class VideoFragment extends HomeNetFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private String path;
  private VideoView video;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.video, container, false);
    // For example, "My Clip.mp4" becomes "my_clip.mp4".
    final String media = getArguments().getString("media").toLowerCase(Locale.US).replace(' ', '_');
    final File base = Environment.getExternalStorageDirectory();
    final String path = base + "/" + media;
    // A name such as "../x" resolves outside the storage directory, so no copy is made and the
    // player gets no path.
    final boolean inside = isInside(base, new File(path));
    OutputStream output = null;
    InputStream input = null;
    // Copy the private media file to external storage so the player can read it
    try {
      if (!inside) {
        throw new IOException("Invalid media name: " + media);
      }
      input = stage.openFileInput(media);
      output = new FileOutputStream(path);
      // The path is set only after both streams open, so onCompletion deletes only a file this
      // page created.
      this.path = path;
      byte[] buffer = new byte[65536];
      int length = input.read(buffer);
      // read returns -1 at the end of the stream. Until then, each pass writes the bytes just
      // read.
      while (length >= 0) {
        output.write(buffer, 0, length);
        length = input.read(buffer);
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    } finally {
      try {
        if (output != null) {
          output.close();
        }
        if (input != null) {
          input.close();
        }
      } catch (Exception exc) {
      }
    }
    video = (VideoView) view.findViewById(R.id.video);
    video.setOnPreparedListener(this);
    video.setOnCompletionListener(this);
    video.setOnErrorListener(this);
    if (inside) {
      video.setVideoPath(path);
    }
    video.setMediaController(new MediaController(stage));
    video.requestFocus();
    // Playback is started again in onPrepared once the player is ready.
    video.start();
    return view;
  }

  @Override
  public String getScreen() {
    return "DVC";
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    video.start();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if ((path != null) && (path.length() != 0)) {
      new File(path).delete();
    }
    stage.getFragmentManager().popBackStack();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Returning false leaves the error to VideoView's own handling.
    return false;
  }

  private static boolean isInside(File base, File file) {
    try {
      final String root = base.getCanonicalPath();
      final String target = file.getCanonicalPath();
      // Canonical paths resolve ".." and links. The trailing separator keeps a sibling directory
      // whose name merely begins with the base name, like "base2" next to "base", from passing as
      // inside.
      return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    } catch (IOException exc) {
      return false;
    }
  }

}
