/*
 * Runs a room chat with two screens: a list of recent messages and a text box for writing one.
 * startChat shows the list and, when no poll thread is alive, starts run. run keeps sending the
 * poll request, sleeps for the delay the server returns, puts new messages at the top and trims
 * the list to maxLines. stopChat only clears the running flag. Sending posts the message on its
 * own short-lived thread. loginName, roomName and lastMessageId are shared by the poll and send
 * requests, and Bingo must set the two names before chat starts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** 
 * Manages all client chat functions including the UI.
 */
public final class ChatController implements Runnable, CommandListener {
    
    private Display display;
    private LocalizedStrings strings;
    private String serverUrl;
    private int maxLines;

    private List chatList;
    private TextBox chatInput;
    private Command quitCommand;
    private Command sendCommand;
    private Displayable returnDisplayable;
    private boolean running = false;
    /**
     * The id of the newest message received. It is sent with each request and updated from the
     * first message entry of each poll reply.
     */
    private String lastMessageId = "0";

    private String loginName;
    private String roomName;
    private String version;
    
    /**
     * Kept so that startChat can tell whether a polling loop is already running.
     */
    private Thread pollThread;

    public ChatController(Display display, LocalizedStrings strings,
                          String serverUrl,
                          int maxMessageSize, int maxLines, String version) {
        this.display = display;
        this.strings = strings;
        this.serverUrl = serverUrl;
        this.maxLines = maxLines;
        this.version = version;
        quitCommand = new Command(strings.getString("menu.quit"), Command.BACK, 2);
        sendCommand = new Command(strings.getString("menu.sendChat"), Command.SCREEN, 1);
        
        chatList = new List(strings.getString("chat.title"), Choice.IMPLICIT);
        chatList.setCommandListener(this);
        chatList.addCommand(quitCommand);
        chatList.addCommand(sendCommand);

        chatInput = new TextBox(strings.getString("chat.title"), null, maxMessageSize, TextField.ANY);
        chatInput.setCommandListener(this);
        chatInput.addCommand(quitCommand);
        chatInput.addCommand(sendCommand);
    }

    public void setLoginName(String name) {
        loginName = name;
    } 
        
    public void setRoomName(String name) {
        roomName = name;
    }
        
    public void startChat() {
        running = true;
        // The screen shown before the chat, restored by closeChat.
        returnDisplayable = display.getCurrent();
        display.setCurrent(chatList);
        // A new thread starts only if none is alive. If stopChat and then startChat are called
        // while the old thread sleeps, running becomes true again, so that thread simply keeps
        // polling.
        if (pollThread == null || !pollThread.isAlive()) {
            pollThread = new Thread(this);
            pollThread.start();
        }
    }
    
    public void stopChat() {
        running = false;
    }
    
    public void closeChat() {
        // Quit on the list ends polling and leaves the chat; quit on the input box only returns to
        // the list.
        if (chatList.isShown()) {
            stopChat();
            display.setCurrent(returnDisplayable);
        } else {
            // from input box back to list
            display.setCurrent(chatList);
        }
    }   
        
    public void sendChatMessage() {
        if (chatList.isShown()) {
            chatInput.setString("");
            display.setCurrent(chatInput);
        } else if (chatInput.isShown()) {
            // send the message to the server; it is read here, before the box can be reopened
            final String message = chatInput.getString().trim();
            // Empty or whitespace-only text does nothing and leaves the input box on screen.
            if (message.length() <= 0) return;
            display.setCurrent(chatList);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The reply is ignored; the sent message appears once a later poll returns
                        // it.
                        HttpUtils.postForm(serverUrl, "c=c", new String[]{version, loginName, roomName, lastMessageId, message});
                    } catch (Exception e) {
                        e.printStackTrace();
                        HttpUtils.showAlert(strings.getString("error.title"),
                               strings.getString("error.unableToConnect") + " " + e.getMessage(),
                               display);
                    }
                }
            }).start();
        } 
    }

    public void commandAction(Command c, Displayable d) {
        if (c == quitCommand) {
            closeChat();
        } else if (c == sendCommand) {
            sendChatMessage();
        }
    }

    public void run() {
        Vector v;
        String s;
        int i, delayTime;
        try {
            while (running) {   
                // get timeout and set it for the next fetch delay
                v = HttpUtils.postForm(serverUrl, "c=c", new String[]{version, loginName, roomName, lastMessageId});
                // Element 0 of the reply is the delay in milliseconds before the next poll.
                delayTime = Integer.parseInt(v.elementAt(0).toString());
                // Entries are inserted at the top from last to first, so element 1 ends up at the
                // top. For example, [delay, "12 hi", "11 yo"] shows "hi" above "yo" and sets
                // lastMessageId to "12".
                for (i = (v.size() - 1); i > 0; i--) {
                    s = v.elementAt(i).toString();
                    int p = s.indexOf(' ');
                    if (i == 1 && p > -1) lastMessageId = s.substring(0, p);
                    // Entries without a space make indexOf return -1, so they carry no id and the
                    // whole string is shown.
                    chatList.insert(0, s.substring(p + 1), null);
                }
                v = null;
                // The oldest messages are removed from the bottom until at most maxLines remain.
                while (chatList.size() > maxLines)
                    chatList.delete(chatList.size() - 1);
                
                try {
                    Thread.sleep(delayTime);
                } catch (Exception x) {}
            }
        } catch (Exception e) {
            // Any failure, such as a bad delay value, ends the loop for good until startChat is
            // called again; the list is shown with an alert.
            e.printStackTrace();
            display.setCurrent(chatList);
            HttpUtils.showAlert(strings.getString("error.title"),
                       strings.getString("error.unableToConnect") + " " + e.getMessage(),
                       display);
        }
    }
}
