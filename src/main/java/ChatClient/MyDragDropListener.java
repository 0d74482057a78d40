/*
 * Accepts files dropped on a chat box as a copy and uploads them one after another on the caller's
 * scheduler, keeping the event thread free. Each upload posts the raw bytes to upload.jsp with the
 * sender, the to id, the patient and the file name, then passes the reply as a link to the box's
 * postchat. setBox, setId and setPid must be called before a drop arrives, since the URL and the
 * posting use them.
 */
package ChatClient;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Uploads the files dropped on a box's text and posts a link to each.
 */
public class MyDragDropListener implements DropTargetListener {

    int id;
    int pid;
    ChatBox box;

    public void setId(int id) {
        this.id = id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setBox(ChatBox box) {
        this.box = box;
    }

    public void drop(DropTargetDropEvent event) {
        // The drop is accepted before its data is read; a drop without a file list throws and is
        // reported as failed.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            final List<File> files = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            box.caller.es.submit(new Runnable() {
                public void run() {
                    for (File file : files) {
                        upload(file);
                    }
                }
            });
            // Reports completion once the uploads are queued, not when they finish.
            event.dropComplete(true);
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            event.dropComplete(false);
        }
    }

    void upload(final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The label changes on the event thread, while upload itself runs on the
                // scheduler.
                box.uploading.setText("    Uploading " + file.getName() + " ...");
            }
        });
        try {
            HttpURLConnection con = box.u.getConnection(ChatUtils.urlStr + "upload.jsp?id=" + box.user.getWebID()
                    + "&to=" + id + "&pid=" + pid + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
            OutputStream out = con.getOutputStream();
            // Reads the whole file into memory before writing it.
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            // The trimmed reply body is used as the file's URL.
            String link = HTTPCall.print_content(con).trim();
            box.postchat("<a href=\"" + link + "\">" + file.getName() + "</a>");
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
        // The label is cleared whether or not the upload worked.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                box.uploading.setText("");
            }
        });
    }

    /**
     * The drag callbacks do nothing, so every drag is allowed until the drop.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }
}
