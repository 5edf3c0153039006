package instrumentos.lanref.cursos.DB;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL on its own thread and writes it to a fixed file name, ignoring the path field.
 * The callbacks run on this worker thread, not on the UI thread.
 */
public class Downloader extends Thread implements Runnable{

    private String url;
    private String path;
    private DownloaderCallback listener = null;
    public Downloader(String path, String url){
        this.path = path;
        this.url = url;
    }

    @Override
    public void run() {

        try {
            URL url = new URL(this.url);
            URLConnection conection = url.openConnection();
            conection.connect();
            // Returns -1 when the server does not send the length, which turns off progress
            // reporting.
            int lenghtOfFile = conection.getContentLength();

            // Opens a second connection to the server for the body, separate from the connection
            // used to read the length.
            // Both streams are closed when the copy ends, also when it fails.
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + DBconstants.PATH_DOCUMENTS+"documento.pdf")) {
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // solo se informa el avance si se conoce el tamaño del archivo
                    if(this.listener!= null && lenghtOfFile > 0)
                        this.listener.onProgress((int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
            }
            if(this.listener!= null)
                this.listener.onFinish();

        } catch (Exception e) {
            // Any failure, including a missing destination folder, arrives here.
            if(this.listener!= null)
                this.listener.onError(e.getMessage());
        }

    }
    public void setDownloaderCallback(Downloader.DownloaderCallback listener){
        this.listener = listener;
    }
    public interface DownloaderCallback{
        void onProgress(int percent);
        void onFinish();
        void onError(String message);
    }
}
