package unnamed;

import com.meantime.j2me.MIDletController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The client side of the online ranking. submit posts the entry (and in mode 1 the saved score)
 * to the JAD property Score-URL on a thread of its own, reads the answer into responseData and
 * moves the online screens on.
 */
public final class GameSession implements Runnable {
    private static GameSession instance;
    private static int savedScore;
    /**
     * After an accepted entry: Integer rank, Byte type (1 for the player's own entry), String
     * name and String number for each entry. After a server message: that message alone.
     */
    public Vector responseData = new Vector();
    private boolean returning;

    public static final GameSession getInstance() {
        if (instance == null)
            instance = new GameSession();
        return instance;
    }

    /**
     * Keeps the last game's score and has the next request send it.
     */
    public static final void saveScore(int score) {
        savedScore = score;
        OptionsStore.setMode(1);
    }

    /**
     * returning is true from the entry screen and false from the new player screen.
     */
    public final void submit(boolean returning) {
        this.returning = returning;
        new Thread(this).start();
    }

    public final void run() {
        HttpConnection connection = null;
        try {
            String name = MenuScreen2.getNameText();
            connection = (HttpConnection) Connector.open(MIDletController.getInstance().getAppProperty("Score-URL"));
            connection.setRequestMethod(HttpConnection.POST);
            DataOutputStream out = connection.openDataOutputStream();
            out.writeUTF(name);
            out.writeUTF(MenuScreen2.getNumberText());
            out.writeBoolean(returning);
            out.writeByte(OptionsStore.getMode());
            out.writeInt(savedScore);
            out.close();

            DataInputStream in = connection.openDataInputStream();
            byte status = in.readByte();
            responseData.removeAllElements();
            if (status == 0) {
                for (int count = in.readInt(); count > 0; count--) {
                    responseData.addElement(new Integer(in.readInt()));
                    responseData.addElement(new Byte(in.readByte()));
                    responseData.addElement(in.readUTF());
                    responseData.addElement(in.readUTF());
                }
            } else if (status == 2) {
                responseData.addElement(in.readUTF());
            } else if (status != 1) {
                throw new IOException("status " + status);
            }
            in.close();

            if (status == 0) {
                Resources.setPlayerName(name);
                MenuScreen2.submit(true);
            } else {
                // 1: the name is held by another number; 2: the server's message
                MIDletController.getInstance().canvas.changeScreen(0, 14, status == 1 ? -5 : -6);
            }
        } catch (Exception e) {
            // no connection, no URL or a broken answer
            MIDletController.getInstance().canvas.changeScreen(0, 14, -1);
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (IOException e) {
            }
        }
    }
}
