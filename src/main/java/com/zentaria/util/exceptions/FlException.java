package com.zentaria.util.exceptions;

import java.util.ArrayList;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.FlLocale;

/**
 * Unchecked exception of the program. Its messages are message keys, with arguments after '#'
 * ("Key#arg1#arg2"); a message that starts with '#' is literal text. Further messages can be
 * appended or prepended, and each message holds its own list of parameter pairs {name, value}.
 */
public class FlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final FlStringList messages = new FlStringList();

    /** One entry per message: the {name, value} rows of that message, or null. */
    private final ArrayList<String[][]> parameterPairs = new ArrayList<>();

    public FlException(String message) {
        super(message);
        addMessage(messages.size(), message);
    }

    public FlException(String message, Throwable cause) {
        super(message, cause);
        addMessage(messages.size(), message);
    }

    /** An FlException cause gives its messages and parameter pairs; any other its text. */
    public FlException(Throwable cause) {
        super(cause);
        if (cause instanceof FlException) {
            FlException fl = (FlException) cause;
            messages.addAll(fl.messages);
            parameterPairs.addAll(fl.parameterPairs);
        } else {
            addMessage(0, "#" + (cause == null ? "null" : cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName()));
        }
    }

    public FlException(FlException cause) {
        this((Throwable) cause);
    }

    /** The parameter rows name the values of the message, e.g. {{{{"Name", "x"}}}}. */
    public FlException(String[][][][] params, Throwable cause) {
        this(cause);
        for (String[][][] group : params)
            for (String[][] pairs : group)
                for (String[] pair : pairs)
                    addParameterPair(pair[0], pair[1]);
    }

    private void addMessage(int index, String message) {
        messages.add(index, message);
        parameterPairs.add(index, null);
    }

    /** The first message key, with its '#' arguments. */
    @Override
    public String getMessage() {
        return messages.isEmpty() ? super.getMessage() : messages.get(0);
    }

    @Override
    public String getLocalizedMessage() {
        return niceString();
    }

    public void appendMessage(String message) {
        addMessage(messages.size(), message);
    }

    public void prependMessage(String message) {
        addMessage(0, message);
    }

    public FlStringList getMessages() {
        return messages;
    }

    public String[] getTranslatableMessageArray() {
        return messages.toArray();
    }

    /** Adds the pair to the last message. */
    public void addParameterPair(String name, String value) {
        if (messages.isEmpty())
            addMessage(0, null);
        int last = parameterPairs.size() - 1;
        String[][] old = parameterPairs.get(last);
        String[][] rows = old == null ? new String[1][] : java.util.Arrays.copyOf(old, old.length + 1);
        rows[rows.length - 1] = new String[] { name, value };
        parameterPairs.set(last, rows);
    }

    /** With literal true the value is shown as given, else it is a message key. */
    public void addParameterPair(String name, String value, boolean literal) {
        addParameterPair(name, literal || value == null ? value : FlLocale.getString(value));
    }

    public ArrayList<String[][]> getParameterPairs() {
        return parameterPairs;
    }

    /** The messages as text, one a line, each followed by its parameter pairs. */
    public String niceString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            if (sb.length() > 0)
                sb.append('\n');
            if (messages.get(i) != null)
                sb.append(FlLocale.getErrorString(messages.get(i)));
            String[][] pairs = parameterPairs.get(i);
            if (pairs != null)
                for (String[] pair : pairs)
                    sb.append('\n').append(FlLocale.getString(pair[0])).append(": ").append(pair[1]);
        }
        return sb.toString();
    }
}
