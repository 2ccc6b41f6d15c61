package app.lib.core.media.tool.compose;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins mp4 segments in order into one file: the video tracks end to end, and the audio tracks.
 */
public class VideoComposer {

    public boolean compose(List<String> paths, String outFile, ComposeProgressListener listener) {
        try {
            List<Track> videoTracks = new ArrayList<>();
            List<Track> audioTracks = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                for (Track track : MovieCreator.build(paths.get(i)).getTracks()) {
                    if ("vide".equals(track.getHandler())) {
                        videoTracks.add(track);
                    } else if ("soun".equals(track.getHandler())) {
                        audioTracks.add(track);
                    }
                }
                if (listener != null) {
                    listener.onProgress((i + 1) * 90 / paths.size());
                }
            }
            Movie movie = new Movie();
            if (!videoTracks.isEmpty()) {
                movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
            }
            if (!audioTracks.isEmpty()) {
                movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
            }
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                container.writeContainer(out.getChannel());
            }
            for (Track track : movie.getTracks()) {
                track.close();
            }
            if (listener != null) {
                listener.onProgress(100);
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public interface ComposeProgressListener {
        void onProgress(int progress);
    }
}
