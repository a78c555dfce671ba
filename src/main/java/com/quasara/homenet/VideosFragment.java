/*
 * Lists the model's videos with an icon chosen from each file's type, and calls world.connect with
 * a video's name when it is tapped. When refresh finds a media type in the model, it skips the
 * normal refresh. For "video/" types it opens a VideoFragment and for "image/" types an
 * ImageFragment, passing the model's media file as "media".
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasara.homenet.model.Video;

import java.util.Locale;

public class VideosFragment extends HomeNetFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    final String filter = model.getVideoFilter();
    // A null, empty or "All" filter, in any letter case, leaves the title unset.
    if ((filter != null) && (filter.length() != 0) && (!"All".equalsIgnoreCase(filter))) {
      setTitle(view, filter);
    }
    setListAdapter(new VideoAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "DVC";
  }

  @Override
  public void refresh() {
    final String type = model.getMediaType();
    if ((type == null) || (type.length() == 0)) {
      super.refresh();
    } else {
      HomeNetFragment page = null;
      final String media = type.toLowerCase(Locale.US);
      // The type is compared in lowercase, so "Video/MP4" also opens the video page. Other types,
      // such as "audio/mpeg", open nothing and still skip super.refresh.
      if (media.startsWith("video/")) {
        page = new VideoFragment();
      } else if (media.startsWith("image/")) {
        page = new ImageFragment();
      }
      if (page != null) {
        Bundle args = new Bundle();
        args.putString("media", model.getMediaFile());
        page.setArguments(args);
        stage.startPage(page);
      }
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    final Video video = model.getVideo(position);
    // Passes 4 as connect's second argument, where the other list screens shown here pass 0.
    world.connect(video.getName(), 4);
  }

  private class VideoAdapter extends ArrayAdapter<Video> {
    public VideoAdapter() {
      // Each row's text is the Video's toString, written by ArrayAdapter into R.id.text.
      super(stage, R.layout.simple, R.id.text, model.getVideos());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      // The video is read from the model by position, so the model's list must match the list
      // handed to the adapter.
      final Video video = model.getVideo(position);
      final String type = video.getType();
      if ((type != null) && (type.length() != 0)) {
        // Uppercased and padded to match the space-padded lists, so "mp4" finds " MP4 " and "P4"
        // finds nothing. An unknown type selects 0, which sets no icon resource.
        final String extension = " " + type.toUpperCase(Locale.US) + " ";
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(
            (" M4V MP4 MOV ".contains(extension)) ? R.drawable.webcam_32 :
                (" JPG GIF BMP PNG ".contains(extension)) ? R.drawable.lcd_monitor_32 :
                    (" WMA WAV MP3 ".contains(extension)) ? R.drawable.lft_icon_phone :
                        0);
      } else {
        // A reused row drops the icon of the video it showed before.
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(0);
      }
      return view;
    }
  }
}
