/*
 * Runs a Bingo game on a phone, as a single player or through a server that handles login, rooms,
 * chat and winner lists. startApp shows one or two splash screens while initUi builds every screen
 * and command on another thread. initUi sets the initialized flag last, and SplashScreen waits for
 * it before moving on. Every command from every screen arrives in commandAction, which chooses the
 * next screen. For network work, a start method shows a progress form, sets pendingAction and
 * starts a thread whose run method makes the matching request. Login and room names go through
 * setters so that ChatController always holds the same values.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class Bingo extends MIDlet
                         implements CommandListener, Runnable {

    //-------------------------------------------------------------------------
    static LocalizedStrings strings;

    // The URL for the servlet doing the back-end processing for this app.
    static String serverUrl = "http://bingo.example/servlet/BingoServlet";

    // The maximum size for 'login names' used to distinguish players.
    static int maxLoginNameSize = 15;

    // Interval in milliseconds, read from the 'Sequence-Interval' property.
    static int sequenceInterval = 4000;

    /** The MIDlet-Version property */
    static String appVersion;
    //-------------------------------------------------------------------------

    private List mainList = new List("", Choice.IMPLICIT);

    private BingoCanvas gameCanvas;

    private Command helpCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command soundOnCommand;
    private Command soundOffCommand;
    private Command quitCommand;
    private Command selectCommand;
    private Command okCommand;
    private Command chatCommand;
    private Command claimCommand;

    private boolean started = false;

    // Screen that was current when the app was paused.
    private Displayable savedDisplayable;
    
    // Screens and state for multiplayer login, rooms and winners.
    private Form loginForm;
    private TextField loginField;
    private List roomsList;
    private List roomOptionsList;
    private List winnersList;
    private String loginName;
    private String roomName;
    private ChatController chatController;
    private int pendingAction;
    
    private boolean busy = false;

    /** Set to <code>true</code> after initUi() is finished.  The splash
        screen must wait for this before attempting to display the next
        screen. */
    public boolean initialized = false;

    //=========================================================================
    // METHOD: initUi /
    //   private void initUi()
    //=========================================================================
    private void initUi() {
        
        // The canvas is created first because the call to LocalizedStrings.getInstance below
        // passes it to HttpUtils.isSendKey.
        gameCanvas = new BingoCanvas(Display.getDisplay(this), this);
        
        appVersion = getAppProperty("MIDlet-Version");

        // The static strings field must be set before any Command or screen label is built below;
        // BingoCell also reads Bingo.strings when it paints.
        strings = LocalizedStrings.getInstance("BingoStrings",
                                               HttpUtils.isSendKey(gameCanvas));

        // The override must happen before ChatController is constructed at the end of this method,
        // because that object keeps the URL it is given.
        if (getAppProperty("Server-URL") != null)
            serverUrl = getAppProperty("Server-URL");

        try {
            // Integer.parseInt throws NumberFormatException both for a missing (null) property and
            // for non-numeric text, so in either case the default of 15 stays in place. The value
            // must be known before loginField is created with it as the maximum size.
            maxLoginNameSize = Integer.parseInt(
                                getAppProperty("Login-Name-Max-Size"));
        } catch (Exception e) { /* go with default */ }

        try {
            // BingoCanvas's draw threads wait this long between calls.
            sequenceInterval = Integer.parseInt(
                                getAppProperty("Sequence-Interval"));
        } catch (Exception e) { /* go with default */ }

        // The chat limits are local to this method; they are used only to construct
        // ChatController.
        int chatMessageMaxSize = 55;
        try {
            chatMessageMaxSize = Integer.parseInt(
                                  getAppProperty("Chat-Message-Max-Size"));
        } catch (Exception e) { /* go with default */ }

        int chatBufferMaxSize = 10;
        try {
            chatBufferMaxSize = Integer.parseInt(
                                 getAppProperty("Chat-Buffer-Max-Size"));
        } catch (Exception e) { /* go with default */ }

        boolean autoClaim = false;
        try {
            // When the property is absent, equals is called on null and the exception keeps
            // autoClaim false; only the exact text "true" turns it on.
            autoClaim = getAppProperty("Auto-Claim-Bingo").equals("true");
        } catch (Exception e) { /* go with default */ }

        // Must create all commands before they can be added to Forms, Lists,
        // Canvases, Screens, etc.
        soundOnCommand = new Command(strings.getString("menu.soundOn"),
                                                         Command.SCREEN, 20);
        soundOffCommand = new Command(strings.getString("menu.soundOff"),
                                                         Command.SCREEN, 21);
        helpCommand = new Command(strings.getString("menu.help"),
                                                         Command.HELP, 29);
        aboutCommand = new Command(strings.getString("menu.about"),
                                                         Command.HELP, 30);
        quitCommand = new Command(strings.getString("menu.quit"),
                                                         Command.BACK, 4);
        exitCommand = new Command(strings.getString("menu.exit"),
                                                         Command.EXIT, 99);
        selectCommand = new Command(strings.getString("menu.select"),
                                                         Command.SCREEN, 3);
        okCommand = new Command(strings.getString("menu.ok"), Command.SCREEN, 1);
        chatCommand = new Command(strings.getString("menu.chat"), Command.SCREEN, 2);
        claimCommand = new Command(strings.getString("menu.claimBingo"), Command.SCREEN, 1);

        // With automatic claiming on, the manual claim command is not added to the canvas below.
        gameCanvas.setAutoCheck(autoClaim);
        
        gameCanvas.setCommandListener(this);
        gameCanvas.addCommand(helpCommand);
        gameCanvas.addCommand(aboutCommand);
        gameCanvas.addCommand(quitCommand);
        // Exactly one of the two sound commands is shown, the one that switches away from the
        // current state; commandAction swaps them when either is chosen.
        gameCanvas.addCommand((gameCanvas.getSoundOn() ? soundOffCommand : soundOnCommand));
        if (!autoClaim) gameCanvas.addCommand(claimCommand);

        mainList.setTitle(strings.getString("title"));
        // commandAction identifies the chosen entry by comparing its text with these same
        // localized strings, so labels and comparisons must come from the same keys.
        mainList.append(strings.getString("mainlist.oneplayer"), null);
        mainList.append(strings.getString("mainlist.multiplayer"), null);

        mainList.setCommandListener(this);
        mainList.addCommand(selectCommand);
        mainList.addCommand((gameCanvas.getSoundOn() ? soundOffCommand : soundOnCommand));
        mainList.addCommand(helpCommand);
        mainList.addCommand(aboutCommand);
        mainList.addCommand(exitCommand);

        // The quit command on this form falls through to the final else branch in commandAction,
        // which returns to mainList.
        loginForm     = new Form(strings.getString("login.title"));
        // The EMAILADDR constraint restricts the input characters; the 2..maxLoginNameSize length
        // rule is checked again in commandAction.
        loginField    = new TextField(strings.getString("login.label"), null, maxLoginNameSize, TextField.EMAILADDR);
        loginForm.append(loginField);
        loginForm.setCommandListener(this);
        loginForm.addCommand(okCommand);
        loginForm.addCommand(quitCommand);

        // Starts empty; fetchRoomList fills it from the server reply each time a login succeeds.
        roomsList     = new List(strings.getString("roomslist.title"), Choice.IMPLICIT);
        roomsList.setCommandListener(this);
        roomsList.addCommand(selectCommand);
        roomsList.addCommand(quitCommand);

        roomOptionsList = new List(strings.getString("title"), Choice.IMPLICIT);
        // As with mainList, commandAction matches these three entries by their localized text.
        roomOptionsList.append(strings.getString("roomlist.play"), null);
        roomOptionsList.append(strings.getString("roomlist.chat"), null);
        roomOptionsList.append(strings.getString("roomlist.winners"), null);
        roomOptionsList.setCommandListener(this);
        roomOptionsList.addCommand(selectCommand);
        roomOptionsList.addCommand(quitCommand);

        winnersList = new List(strings.getString("roomlist.winners"), Choice.IMPLICIT);
        winnersList.setCommandListener(this);
        winnersList.addCommand(quitCommand);

        // serverUrl and appVersion must already hold their final values here, because the
        // controller stores them at construction.
        chatController = new ChatController(Display.getDisplay(this), strings,
                                             serverUrl, chatMessageMaxSize,
                                             chatBufferMaxSize, appVersion);
        // Set last, so that a splash screen cannot switch to mainList before every field above is
        // ready.
        initialized = true;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getRoomName() {
        return roomName;
    }



    //=========================================================================
    // METHOD: startApp /
    //   public void startApp()
    // NOTES:
    //   The splash screen has a background color that is specific to the color
    //   and black-and-white displays.  These defaults can be overridden with the
    //   'Splash1-BG-Color' and 'Splash1-BG-BW' properties,
    //   respectively.
    //=========================================================================
    public void startApp() {
        // started separates the first launch from a resume after pauseApp, so the splash screens
        // and initUi run only once.
        if (!started) {
            started = true;
            Image  splash1 = null;
            Image  splash2 = null;
            int    bgc1    = 0;
            int    bgc1bw  = 0;
            int    bgc2    = 0;

            try {
                // A failed image load is ignored and leaves the image null.
                splash1 = Image.createImage(
                    (Display.getDisplay(this).isColor()) ? "/splash_color.png" : "/splash_bw.png"
                );
            } catch( Exception e ) {}
            // Optional second splash image.
            try {
                splash2 = Image.createImage("/splash2.png");
            } catch( Exception e ) {}

            // bgc1/bgc1bw is for the first splash image.
            // bgc2 is for the second.
            bgc1 = Integer.parseInt(((getAppProperty("Splash1-BG-Color") != null)
                                      ? getAppProperty("Splash1-BG-Color")
                                      : "0000ff"), 16);
            // Background colors are parsed as hexadecimal RGB; for example the default "ffffff"
            // gives 16777215 (white), and "0000ff" gives 255 (blue).
            bgc1bw = Integer.parseInt(((getAppProperty("Splash1-BG-BW") != null)
                                         ? getAppProperty("Splash1-BG-BW")
                                         : "ffffff"), 16);
            bgc2 = Integer.parseInt(((getAppProperty("Splash2-BG") != null)
                                       ? getAppProperty("Splash2-BG")
                                       : "ffffff"), 16);

            SplashScreen ss;
            
            // If there isn't a secondary splash image, create a single splash
            // screen on top of the main list.
            if (splash2 == null) {
                // With no second image, a single splash screen leads straight to mainList, with a
                // delay of 2500 ms unless a key or pointer press dismisses it sooner.
                ss = new SplashScreen(Display.getDisplay(this), mainList,
                                      splash1, null, 2500,
                                      (Display.getDisplay(this).isColor()) ? bgc1 : bgc1bw, this);
            } else {
                // Two levels of splash screen: ss2 is shown after the first one.
                SplashScreen ss2 = new SplashScreen(Display.getDisplay(this), mainList,
                                                    splash2, null, 2500, bgc2, this);
                // Chained splash screens: ss shows splash1 and then switches to ss2, which shows
                // splash2 and then switches to mainList.
                ss = new SplashScreen(Display.getDisplay(this), ss2, splash1,
                                      null, 2500,
                                      (Display.getDisplay(this).isColor()) ? bgc1 : bgc1bw, this);
            }
            // The splash screen is made current before initUi starts, so it appears without
            // waiting for the UI to be built.
            Display.getDisplay(this).setCurrent(ss);
            
            // initialize the UI components in a separate thread to avoid
            // delaying the showing of the splash screen.
            new Thread() {
                // initUi runs on its own thread; SplashScreen polls the initialized flag before it
                // shows the next screen.
                public void run() { initUi(); }
            }.start();

        } else {
            // Resume after an interruption.
            if (savedDisplayable != null)
                Display.getDisplay(this).setCurrent(savedDisplayable);
            else
                Display.getDisplay(this).setCurrent(mainList);
            // The saved screen is used once and then dropped; pauseApp records a new one each
            // time.
            savedDisplayable = null;
        }
    }

    /**
     * Hides the game canvas and remembers the current screen for resuming.
     */
    public void pauseApp() {
        // The screen current at pause time is stored here so that startApp can restore it on
        // resume.
        gameCanvas.setHidden(true);
        savedDisplayable = Display.getDisplay(this).getCurrent();
    }


    //=========================================================================
    // METHOD: destroyApp /
    //   public void destroyApp(boolean unconditional)
    //=========================================================================
    public void destroyApp(boolean unconditional) {
        // stopChat only clears the polling flag, so the chat thread ends after its current request
        // and sleep.
        chatController.stopChat();
        gameCanvas.stop();
    }


    //=========================================================================
    // METHOD: commandAction /
    //   public void commandAction(Command c, Displayable d)
    //=========================================================================
    public void commandAction(Command c, Displayable d) {

        // The busy flag guards the main list selection, but nothing ever sets it to true.
        if ((d == mainList) && (c == List.SELECT_COMMAND || c == selectCommand) && ! busy) {
            // The entry is identified by its text, not its index.
            String s = mainList.getString(mainList.getSelectedIndex());
            if (s.equals(strings.getString("mainlist.oneplayer"))) {
                // A single-player game has no room, so the chat command is removed; the
                // multiplayer path below adds it back.
                gameCanvas.removeCommand(chatCommand);
                gameCanvas.startGame();
                Display.getDisplay(this).setCurrent(gameCanvas);
            } else if (s.equals(strings.getString("mainlist.multiplayer"))) {
                // need to log in to start multiplayer
                Display.getDisplay(this).setCurrent(loginForm);
            }
        } else if ((d == roomsList) && (c == List.SELECT_COMMAND  || c == selectCommand)
                   && roomsList.getSelectedIndex() > -1) {
            // Any suffix starting at the first " (" is removed from the room entry; for example,
            // "Lobby (3)" becomes "Lobby". Both Bingo and ChatController store the result.
            setRoomName(roomsList.getString(roomsList.getSelectedIndex()));
            int i = roomName.indexOf(" (");
            if (i > -1) setRoomName(roomName.substring(0, i));
            Display.getDisplay(this).setCurrent(roomOptionsList);
        } else if ((d == roomOptionsList) && (c == List.SELECT_COMMAND || c == selectCommand)) {
            String s = roomOptionsList.getString(roomOptionsList.getSelectedIndex());
            if (s.equals(strings.getString("roomlist.play"))) {
                // Adding a command that is already on the canvas again leaves a single copy.
                gameCanvas.addCommand(chatCommand);
                gameCanvas.startMultiplayer();
                Display.getDisplay(this).setCurrent(gameCanvas);
            } else if (s.equals(strings.getString("roomlist.chat"))) {
                chatController.startChat();
            } else if (s.equals(strings.getString("roomlist.winners"))) {
                startWinners();
            }
        } else if (c == quitCommand) {
            // Quit goes back one level: from room options to rooms, and from rooms through a
            // logout request to mainList.
            if (d == roomOptionsList) {
                Display.getDisplay(this).setCurrent(roomsList);
            } else if (d == roomsList) {
                startLogout();
            } else if (d == gameCanvas) {
                // After a game, quit returns to the room options in multiplayer mode and to
                // mainList otherwise.
                gameCanvas.stop();
                Display.getDisplay(this).setCurrent((gameCanvas.getMultiplayer()) ? roomOptionsList : mainList);
            } else if (d == winnersList) {
                Display.getDisplay(this).setCurrent(roomOptionsList);
            } else {
                // Reached for quit on any screen not handled above, such as loginForm.
                gameCanvas.stop();
                Display.getDisplay(this).setCurrent(mainList);
            }
        } else if (c == soundOnCommand) {
            gameCanvas.setSoundOn(true);
            // The swap is done on both mainList and the canvas, so each keeps showing only the
            // command that reverses the current setting.
            mainList.removeCommand(soundOnCommand);
            mainList.addCommand(soundOffCommand);
            gameCanvas.removeCommand(soundOnCommand);
            gameCanvas.addCommand(soundOffCommand);
        } else if (c == soundOffCommand) {
            gameCanvas.setSoundOn(false);
            mainList.removeCommand(soundOffCommand);
            mainList.addCommand(soundOnCommand);
            gameCanvas.removeCommand(soundOffCommand);
            gameCanvas.addCommand(soundOnCommand);
        } else if (c == helpCommand) {
            showHelp();
        } else if (c == exitCommand) {
            // MIDP does not call destroyApp when notifyDestroyed is used, so the cleanup is called
            // here first.
            destroyApp(false);
            notifyDestroyed();
        } else if (c == aboutCommand) {
            showAbout();
        } else if ((d == loginForm) && (c == okCommand)) {
            // login name must be between 2 and maxLoginNameSize characters long
            setLoginName(loginField.getString().trim());
            // The trimmed name must be 2 to maxLoginNameSize (Login-Name-Max-Size, 15 by default)
            // characters long.
            if ((loginName.length() > 1) && (loginName.length() <= maxLoginNameSize))
                startLogin();
            else
                HttpUtils.showAlert(strings.getString("error.title"),
                         strings.getString("error.loginValidation"),
                         Display.getDisplay(this));
        } else if (c == chatCommand) {
            // startChat records the canvas as the screen to return to when the chat closes.
            chatController.startChat();
        } else if (c == claimCommand) {
            // Reached only when auto-claim is off, because the claim command is otherwise never
            // added.
            gameCanvas.checkBingo();
        }
    }

    private void setLoginName(String name) {
        // Every change to the login name goes through here, so the chat requests use the same name
        // as the login and logout requests.
        loginName = name;
        chatController.setLoginName(loginName);
    }

    private void setRoomName(String name) {
        // Like setLoginName, keeps ChatController's room name equal to this one.
        roomName = name;
        chatController.setRoomName(roomName);
    }

    private void showHelp() {
        Alert help = new Alert(strings.getString("help.title"));
        help.setTimeout(Alert.FOREVER);

        String s = strings.getString("help.text");
        // "{0}" in the help text is replaced by the device's name for the FIRE key.
        s = HttpUtils.replaceAll(s, "{0}", gameCanvas.getKeyName(gameCanvas.getKeyCode(Canvas.FIRE)));
        // The pattern is the two characters backslash and n, which are turned into real line
        // breaks.
        s = HttpUtils.replaceAll(s, "\\n", "\n");
        help.setString(s);
        Display.getDisplay(this).setCurrent(help);
    }

    private void showAbout() {
        Alert about = new Alert(strings.getString("about.title"));
        about.setTimeout(Alert.FOREVER);
        // The about text combines the title, fixed lines, the MIDlet-Version property and the
        // device locale.
        StringBuffer str = new StringBuffer(strings.getString("title"));
        str.append("\nCopyright Acme Games Ltd. 2002");
        str.append("\nwww.bingo.example");
        str.append("\ncontact@bingo.example");
        str.append("\nversion ");
        str.append(getAppProperty("MIDlet-Version"));
        str.append("\nlocale ");
        str.append(System.getProperty("microedition.locale"));
        about.setString(str.toString());
        Display.getDisplay(this).setCurrent(about);
    }

    private void startLogin() {
        // The progress form stays on screen until fetchRoomList replaces it with the room list or
        // with mainList and an alert.
        HttpUtils.showForm(strings.getString("login.title"),
                         strings.getString("login.progress"),
                         Display.getDisplay(this));
        // pendingAction must be set before the thread starts, because run reads it to choose
        // fetchRoomList (1), sendLogout (2) or fetchWinners (3).
        pendingAction = 1;
        new Thread(this).start();
    }

    private void fetchRoomList() {
        try {
            // Runs on the background thread. It sends form value c=l with the version and login
            // name, and the reply is read as a list of strings.
            Vector v = HttpUtils.postForm(serverUrl, "c=l", new String[]{appVersion, loginName});

            // first element in the returned list is the unique name
            // that should be used; display it in an error if different...
            String uniqueName = v.elementAt(0).toString();

            // Old rooms are cleared first. Reply elements from index 1 onward become rooms; for
            // example, [name, "A", "B"] lists A and B.
            while (roomsList.size() > 0)
                roomsList.delete(0);
            for (int i = 1; i < v.size(); i++)
                roomsList.append( v.elementAt(i).toString(), null );
            v = null;
            Display.getDisplay(this).setCurrent(roomsList);

            // If the server returned a different name, the alert fills "{0}" with the old name and
            // "{1}" with the new one. The new name is then stored and used for all later requests.
            if (! loginName.equals(uniqueName)) {
                String err = HttpUtils.replaceAll(strings.getString("error.uniqueName"),
                                                                         "{0}", loginName);
                err = HttpUtils.replaceAll(err, "{1}", uniqueName);
                setLoginName(uniqueName);  // make the new name stick!
                HttpUtils.showAlert(strings.getString("error.title"), err, Display.getDisplay(this));
            }

        } catch (Exception e) {
            // Any failure, including an empty reply, returns to mainList and shows the exception
            // message after the localized connection error.
            e.printStackTrace();
            Display.getDisplay(this).setCurrent(mainList);
            HttpUtils.showAlert(strings.getString("error.title"),
                       strings.getString("error.unableToConnect") + " " + e.getMessage(),
                       Display.getDisplay(this));
        }
    }

    private void startLogout() {
        HttpUtils.showForm(strings.getString("logout.title"),
                         strings.getString("logout.progress"),
                         Display.getDisplay(this));
        // 2 tells run to call sendLogout.
        pendingAction = 2;
        new Thread(this).start();
    }

    private void sendLogout() {
        try {
            // The logout request is sent only once a room has been chosen; either way the user
            // ends on mainList.
            if (roomName != null) {
                HttpUtils.postForm(serverUrl, "c=lo", new String[]{appVersion, loginName, roomName});
            }
            Display.getDisplay(this).setCurrent(mainList);
        } catch (Exception e) {
            e.printStackTrace();
            Display.getDisplay(this).setCurrent(mainList);
            HttpUtils.showAlert(strings.getString("error.title"),
                       strings.getString("error.unableToConnect") + " " + e.getMessage(),
                       Display.getDisplay(this));
        }
    }

    private void startWinners() {
        HttpUtils.showForm(strings.getString("wait.title"),
                         strings.getString("wait.message"),
                         Display.getDisplay(this));
        // 3 tells run to call fetchWinners.
        pendingAction = 3;
        new Thread(this).start();
    }

    private void fetchWinners() {
        try {
            Vector v = HttpUtils.postForm(serverUrl, "c=w", new String[]{appVersion, loginName, roomName});
            // The list is rebuilt on each visit and numbered from 1; for example, a reply of
            // ["ann", "bob"] shows "1. ann" and "2. bob".
            while (winnersList.size() > 0)
                winnersList.delete(0);
            if (v.size() != 0) {
                for (int i = 0; i < v.size(); i++)
                    winnersList.append( ((i+1) + ". " +
                                   v.elementAt(i).toString()), null );
            } else {
                // An empty reply shows a single placeholder entry instead of an empty list.
                winnersList.append(strings.getString("winnerslist.empty"), null);
            }
            v = null;
            Display.getDisplay(this).setCurrent(winnersList);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the user returns to the room options, the screen from which the winners
            // list was requested.
            Display.getDisplay(this).setCurrent(roomOptionsList);
            HttpUtils.showAlert(strings.getString("error.title"),
                       strings.getString("error.unableToConnect") + " " + e.getMessage(),
                       Display.getDisplay(this));
        }
    }

    /**
     * SplashScreen calls this after it switches to the next screen; it has no effect here.
     */
    public void onSplashFinished() {}

    //=========================================================================
    // METHOD: run /
    //   public void run()
    // PURPOSE:
    //   Performs the pending network action (login, logout or winners list)
    //   in a background thread.
    //=========================================================================
    public void run() {
        // pendingAction is shared with the start methods and is not reset here, so each start
        // method must set it before starting its thread.
        if (pendingAction == 1) fetchRoomList();
        else if (pendingAction == 2) sendLogout();
        else if (pendingAction == 3) fetchWinners();
    }
}	// end of class Bingo
