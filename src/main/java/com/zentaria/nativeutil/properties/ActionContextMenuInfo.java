/*
 * Groups the types that describe user actions for menus and toolbars. MenuItem supplies a tag and
 * text, ContextMenuAction adds placement indices, an icon and selection-dependent checks, and
 * IAction adds execution with undo and response information. DefaultAction and MenuAction layer
 * defaults on top, so an implementer of MenuAction supplies only the abstract methods those
 * defaults leave.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.UndoType;

import java.util.Collection;

public class ActionContextMenuInfo {

    public enum ActionType {
        PUSH,
        TOGGLE,
        RADIO,
        ARROW,
    }

    public interface ContextMenuAction extends MenuItem, PublicApiCommandProvider {
        int getContextMenuIndex();

        int getToolbarIndex();

        String getIcon();

        void setContext(Object context);

        boolean isEnabled(int[] argSelection);

        boolean isVisible(int[] argSelection);

        /**
         * Null by default, meaning the action names no sub-menus.
         */
        default String[] getSubMenuNames() { return null; }
    }

    public interface IAction extends MenuItem {
        void performAction(int... selection);

        UndoType getUndoType();

        ResponseType getResponseType();

        String[] questionBeforeRunning();

        /**
         * Reported by getResponseType; DefaultAction answers NONE unless an implementer overrides
         * it.
         */
        enum ResponseType {
            NONE,
            DELETE_SELECTION,
            RELOAD,
            RELOAD_CLEAR_SELECTION,
            GOTO_CONTEXT,
            EXPAND_CONTEXT,
            UPDATE_CONTEXT
        }
    }

    public interface DefaultAction extends IAction {
        String getAssociateAction();

        default ActionType getActionType() {
            return ActionType.PUSH;
        }

        @Override
        default ResponseType getResponseType() {
            return ResponseType.NONE;
        }

        @Override
        default String[] questionBeforeRunning() { return null; }
    }

    public interface SimpleContextAction extends ContextMenuAction {
    }

    /**
     * Both parents reach MenuItem, so a single getTag and getText implementation satisfies both
     * branches.
     */
    public interface MenuAction extends DefaultAction, ContextMenuAction {
        Collection<MenuItem> getSubMenuItems();

        String[] getPropertiesDependency();

        default boolean isSelected() {
            return false;
        }

        default String getHelpText() {
            return null;
        }

        default boolean getForceUseOfText() {
            return false;
        }
    }

    public interface MenuItem {
        String getTag();

        String getText();
    }
}
