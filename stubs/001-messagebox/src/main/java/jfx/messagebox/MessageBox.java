/*
 * Stand-in for the third-party JavaFX message box jfx.messagebox.MessageBox, which no registry
 * serves. It offers the one call the program makes: a modal box over the owner window with the
 * icon and buttons that the option bits ask for, returning the bit of the pressed button.
 */
package jfx.messagebox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class MessageBox {

    public static final int OK = 0x00010000;
    public static final int CANCEL = 0x00020000;
    public static final int YES = 0x00040000;
    public static final int NO = 0x00080000;
    public static final int ICON_WARNING = 0x02000000;
    public static final int ICON_INFORMATION = 0x04000000;
    public static final int ICON_QUESTION = 0x08000000;

    /**
     * Shows the box and waits until a button is pressed. Closing the box without a button gives
     * CANCEL when it has one, else NO, else OK.
     */
    public static int show(Window owner, String message, String title, int options) {
        final Stage stage = new Stage();
        if (owner != null) {
            stage.initOwner(owner);
        }
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(title);
        stage.setResizable(false);

        final int[] result = {(options & CANCEL) != 0 ? CANCEL : (options & NO) != 0 ? NO : OK};
        HBox buttons = new HBox(10);
        buttons.setAlignment(Pos.CENTER_RIGHT);
        int[] bits = {YES, NO, OK, CANCEL};
        String[] texts = {"Ja", "Nein", "OK", "Abbrechen"};
        for (int i = 0; i < bits.length; i++) {
            if ((options & bits[i]) == 0) {
                continue;
            }
            final int bit = bits[i];
            Button button = new Button(texts[i]);
            button.setId("messageBox" + texts[i]);
            button.setOnAction(e -> {
                result[0] = bit;
                stage.close();
            });
            buttons.getChildren().add(button);
        }
        if (buttons.getChildren().isEmpty()) {
            Button button = new Button(texts[2]);
            button.setOnAction(e -> stage.close());
            buttons.getChildren().add(button);
        }

        Label text = new Label(message);
        text.setWrapText(true);
        text.setMaxWidth(360);
        HBox content = new HBox(12, text);
        content.setAlignment(Pos.CENTER_LEFT);
        Color iconColor = (options & ICON_WARNING) != 0 ? Color.ORANGE
                : (options & ICON_QUESTION) != 0 ? Color.ROYALBLUE
                : (options & ICON_INFORMATION) != 0 ? Color.SEAGREEN : null;
        if (iconColor != null) {
            content.getChildren().add(0, new Circle(16, iconColor));
        }
        VBox root = new VBox(16, content, buttons);
        root.setPadding(new Insets(16));
        stage.setScene(new Scene(root));
        stage.showAndWait();
        return result[0];
    }
}
