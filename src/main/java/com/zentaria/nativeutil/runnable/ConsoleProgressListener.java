/*
 * Prints every message of an UPDATE run event to standard output, indented by two blanks per depth
 * level; events in other states or without messages print nothing.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.util.methods.FlStringUtil;

public class ConsoleProgressListener implements RunEventListener
{
    private static final int INDENT_STEP = 2;
    
    @Override
    public void handleEvent(final RunInfoEvent event) {
        final FlRunInfo info = event.getInfo();
        if (info.hasMessages() && FlRunInfo.State.UPDATE.equals(info.getState())) {
            final String[] messages = info.getMessages();
            final int[] depths = info.getMessageDepths();
            for (int i = 0; i < messages.length; ++i) {
                // Negative depths are clamped to zero; depth 3 gives six leading blanks.
                final String line = FlStringUtil.addBlanks(2 * Math.max(0, depths[i]), messages[i]);
                System.out.println(line);
            }
        }
    }
}
