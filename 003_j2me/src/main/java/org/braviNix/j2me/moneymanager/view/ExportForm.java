/*
 * Collects a report name and a format, either CSV or Excel, and starts a ReportSender for the
 * model's current date. The name field is prefilled by loadLastName from record 1 of the
 * "8_MoneyManager_Order" store, which holds a boolean, an int and a UTF string in that order.
 * After each export start, saveLastName rewrites that record, keeping the boolean and int and
 * replacing the string. Both helpers close the store through closeStore in a finally block.
 * showAlert shows a timed or persistent alert over the controller's top screen.
 */
package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.util.StringTable;

/**
 * Very basic ui to get file name
 */
public final class ExportForm extends Form implements CommandListener {
    private MoneyManager app;
    private StringTable strings;
    private Display display;
    private Alert alert;

    private TextField nameField;
    private ChoiceGroup formatChoice;

    private Command exportCommand,
            cancelCommand;

    public ExportForm() {
        // set title using strings table
        super(MoneyManager.getInstance().getStrings().getString(65));

        try {
            app = MoneyManager.getInstance();
            strings = app.getStrings();
            display = app.getDisplay();
            // If loadLastName cannot read the record, it returns string 66, so the field falls
            // back to that default. The field accepts at most 50 characters.
            nameField = new TextField(strings.getString(65), loadLastName(), 50, TextField.EMAILADDR);

            // EXCLUSIVE keeps exactly one entry selected, so commandAction can always read a
            // label. That label, "CSV" or "Excel", is passed to ReportSender as the format.
            formatChoice = new ChoiceGroup(strings.getString(67), Choice.EXCLUSIVE);
            formatChoice.append("CSV", null);
            formatChoice.append("Excel", null);

            exportCommand = new Command(app.getStrings().getString(64), Command.OK, 1);
            cancelCommand = new Command(app.getStrings().getString(31), Command.BACK, 2);

            // add objects to form
            this.append(nameField);
            this.append(formatChoice);

            // show buttons
            this.addCommand(exportCommand);
            this.addCommand(cancelCommand);

            // setup event
            this.setCommandListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Handle button clicks
     *
     * @param command
     * @param screen
     */
    public void commandAction(Command command, Displayable screen) {
        if (command == exportCommand) {
            // Trimming makes a name of only spaces count as empty. In that case nothing happens
            // and the form stays on screen.
            String name = nameField.getString().trim();
            if (name.length() > 0) {
                // show please wait
                showAlert(strings.getString(69),
                        false,
                        this,
                        AlertType.INFO);

                // The report date comes from the model's stored date as a long, not from the
                // current time.
                ReportSender sender = new ReportSender(app,
                        this,
                        new Date(app.getModel().getDate()),
                        name,
                        formatChoice.getString(formatChoice.getSelectedIndex()));
                // The name is saved right after the sender starts, whatever the export's later
                // outcome.
                sender.start();

                // save name as default
                saveLastName();
            }
        } else if (command == cancelCommand) {
            app.getController().back();
        }
    }

    /**
     * Saves name in config
     */
    private void saveLastName() {
        RecordStore store = null;
        try {
            String storeName = "8_MoneyManager_Order";
            // record index of general user preferences
            int generalRecordIndex = 1;

            //read record store
            store = RecordStore.openRecordStore(storeName, true);
            // The buffer is sized to record 1 exactly. If record 1 does not exist, for example in
            // a store just created by the open call above, getRecordSize throws and no name is
            // saved.
            byte[] record = new byte[store.getRecordSize(generalRecordIndex)];

            ByteArrayInputStream is = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            is.reset();
            baos.reset();

            // get general record
            store.getRecord(generalRecordIndex, record, 0);

            // read existing values
            boolean weekFlag = dis.readBoolean();
            // The boolean and int are read only so they can be written back unchanged. The old
            // name is not read, because it is replaced.
            int colorFlag = dis.readInt();

            // write old values back
            dos.writeBoolean(weekFlag);
            dos.writeInt(colorFlag);
            // add last report name
            dos.writeUTF(nameField.getString().trim());
            dos.flush();

            byte[] data = baos.toByteArray();
            // setRecord replaces the whole record, so the new length may differ from the old one.
            store.setRecord(generalRecordIndex, data, 0, data.length);

            // clean up
            is.reset();
            is.close();
            dis.close();
            baos.reset();
            baos.close();
            dos.close();
        } catch (Exception e) {
            // do nothing
        } finally {
            // This also closes the store when reading or writing failed partway.
            closeStore(store);
        }
    }

    /**
     * Retrieves name from config
     *
     * @return
     */
    private String loadLastName() {
        // This default is returned on any failure, including a missing record or one that ends
        // before the string.
        String response = strings.getString(66);
        String storeName = "8_MoneyManager_Order";
        // record index of general user preferences
        int generalRecordIndex = 1;
        RecordStore store = null;

        try {
            //read record store
            store = RecordStore.openRecordStore(storeName, true);
            // The layout matches saveLastName. The boolean and int are read only to advance the
            // stream to the string.
            byte[] record = new byte[store.getRecordSize(generalRecordIndex)];
            ByteArrayInputStream is = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(is);

            is.reset();

            // get general record
            store.getRecord(generalRecordIndex, record, 0);
            // read existing values
            boolean weekFlag = dis.readBoolean();
            int colorFlag = dis.readInt();
            // grab report name
            response = dis.readUTF();

            // clean up
            is.reset();
            dis.close();
        } catch (Exception e) {
            // do nothing
        } finally {
            closeStore(store);
        }
        return response;
    }

    /**
     * Closes the record store, if it was opened
     *
     * @param store
     */
    private void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * All dismissable+cancelable alerts
     *
     * @param message
     * @param showOnce
     * @param screen
     * @param alertType
     */
    public void showAlert(String message, boolean showOnce, Displayable screen, AlertType alertType) {
        // With showOnce true the alert stays until dismissed. Otherwise it closes after 3000 ms.
        alert = new Alert(strings.getString(68), message, null, alertType);
        if (showOnce) {
            alert.setTimeout(Alert.FOREVER);
        } else {
            alert.setTimeout(3000);
        }
        // The alert returns to the controller's last element, not to the screen argument. With an
        // empty controller no alert is shown, and the main screen is shown instead.
        if (!app.getController().isEmpty()) {
            display.setCurrent(alert, (Displayable) app.getController().lastElement());
        } else {
            app.showMainScreen();
        }
    }
}
