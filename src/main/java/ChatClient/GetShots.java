/*
 * Reuses the SCreenConnect viewer with fixed arguments to show one tech's snapshots, starting and
 * stopping its refresh along with the window's visibility.
 */
package ChatClient;

/**
 * Shows a tech's latest screen snapshot, refreshed while viewing.
 */
public class GetShots extends SCreenConnect {

    public GetShots() {
        super(0, 0, true);
    }

    public void viewTechScreen(int techId) {
        // source is the inherited path the viewer loads, here pointing at the snapshot of techId.
        source = "techshot?tech=" + techId;
        startViewing("Tech Screen Snapshot", null, "" + techId, null, true);
        setTitle("Tech Screen Snapshot");
    }

    public void setViewStat(boolean view) {
        if (view) {
            refresh.start();
        } else {
            refresh.stop();
        }
        setVisible(view);
    }
}
