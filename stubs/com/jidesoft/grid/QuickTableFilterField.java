/*
 * Stand-in for com.jidesoft.grid.QuickTableFilterField of the commercial JIDE Grids, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * A text field whose text filters a model: getDisplayTableModel() keeps the rows one of whose
 * cells' text contains the typed text, ignoring case. Over a tree table model a row stays when it
 * or a row below it matches.
 */
public class QuickTableFilterField extends JPanel {
    private final FilterTableModel displayModel;
    private String hintText;
    private final JTextField textField = new JTextField() {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (hintText != null && getDocument().getLength() == 0) {
                FontMetrics metrics = g.getFontMetrics();
                g.setColor(Color.GRAY);
                g.drawString(hintText, getInsets().left,
                        (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
            }
        }
    };

    public QuickTableFilterField(TableModel model) {
        super(new BorderLayout());
        displayModel = new FilterTableModel(model);
        add(textField, BorderLayout.CENTER);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                displayModel.setText(textField.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                displayModel.setText(textField.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                displayModel.setText(textField.getText());
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Text shown in grey while the field is empty.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        textField.repaint();
    }

    public TableModel getDisplayTableModel() {
        return displayModel;
    }

    static class FilterTableModel extends TableModelWrapper {
        private String text = "";

        FilterTableModel(TableModel model) {
            super(model);
            update();
        }

        void setText(String text) {
            this.text = text.toLowerCase();
            update();
        }

        protected int[] computeRows() {
            Set<Object> kept = null;
            if (treeModel != null && text.length() > 0) {
                kept = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                keep(treeModel.getRoot(), kept);
            }
            List<Integer> rows = new ArrayList<Integer>();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (text.length() == 0 || (kept != null ? kept.contains(getTreeRowAt(i)) : matches(i))) {
                    rows.add(i);
                }
            }
            int[] result = new int[rows.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = rows.get(i);
            }
            return result;
        }

        private boolean matches(int row) {
            for (int column = 0; column < model.getColumnCount(); column++) {
                if (contains(model.getValueAt(row, column))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds to kept every row under the parent, also under collapsed rows, that matches or has
         * a matching row below it; tells whether it added any.
         */
        private boolean keep(Expandable parent, Set<Object> kept) {
            boolean any = false;
            for (Object child : parent.getChildren()) {
                ExpandableRow row = (ExpandableRow) child;
                boolean keep = keep(row, kept);
                for (int column = 0; !keep && column < treeModel.getColumnCount(); column++) {
                    keep = contains(row.getValueAt(column));
                }
                if (keep) {
                    kept.add(row);
                    any = true;
                }
            }
            return any;
        }

        private boolean contains(Object value) {
            return value != null && value.toString().toLowerCase().contains(text);
        }
    }
}
