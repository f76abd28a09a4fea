/*
 * Stand-in for com.jidesoft.combobox.DateExComboBox of the commercial JIDE combo boxes, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An editable field for a date and time, printed and parsed with the format. Each change of the
 * date, typed (as soon as the text parses) or set, fires an ItemEvent. Leaving the field prints
 * the date again. It has no popup calendar.
 */
public class DateExComboBox extends JPanel implements ItemSelectable {
    private final JTextField textField = new JTextField(16);
    private DateFormat format = DateFormat.getDateTimeInstance();
    private Date date;
    private boolean printing;

    public DateExComboBox() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                parseText();
            }

            public void removeUpdate(DocumentEvent e) {
                parseText();
            }

            public void changedUpdate(DocumentEvent e) {
                parseText();
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                printDate();
            }
        });
    }

    public void setFormat(DateFormat format) {
        this.format = format;
        printDate();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        changeDate(date);
        printDate();
    }

    /**
     * No popup here, so there is no None button to show or hide.
     */
    public void setShowNoneButton(boolean showNoneButton) {
    }

    /**
     * The time shows when the format set with setFormat has one.
     */
    public void setTimeDisplayed(boolean timeDisplayed) {
    }

    /**
     * The time is printed and parsed with the format set with setFormat; there is no time picker.
     */
    public void setTimeFormat(String timeFormat) {
    }

    public void addItemListener(ItemListener listener) {
        listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener) {
        listenerList.remove(ItemListener.class, listener);
    }

    public Object[] getSelectedObjects() {
        return date == null ? null : new Object[] {date};
    }

    private void printDate() {
        printing = true;
        textField.setText(date == null ? "" : format.format(date));
        printing = false;
    }

    private void parseText() {
        if (printing) {
            return;
        }
        String text = textField.getText().trim();
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(text, position);
        if (parsed != null && position.getIndex() == text.length()) {
            changeDate(parsed);
        }
    }

    private void changeDate(Date newDate) {
        if (Objects.equals(newDate, date)) {
            return;
        }
        date = newDate;
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, newDate,
                newDate == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED);
        for (ItemListener listener : listenerList.getListeners(ItemListener.class)) {
            listener.itemStateChanged(event);
        }
    }
}
