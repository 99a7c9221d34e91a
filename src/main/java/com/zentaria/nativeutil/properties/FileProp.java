/*
 * Represents a string property of file type that carries a FileBrowseInfo annotation. The
 * annotation holds the dialog title, the browse operation, the file-type provider and the
 * clipboard-copy flag. The constructors chain down to the last one, which sets the type and
 * attaches the annotation. The fluent setters then modify that same annotation.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlFileTypes;

public class FileProp
  extends StringProperty
{
  public FileProp(String name, String label, String defaultValue, String dialogTitle, PropAnnotationInfo.BrowseOperation op, FlFileTypes.Type... fileTypes)
  {
    // Uses the default check from CheckFactory.getInstance().
    this(name, label, defaultValue, CheckFactory.getInstance(), dialogTitle, op, fileTypes);
  }
  
  public FileProp(String name, String label, String defaultValue, Check validation, String dialogTitle, PropAnnotationInfo.BrowseOperation op, FlFileTypes.Type... fileTypes)
  {
    // Wraps the file types in a FileTypeArray provider, with clipboard copy off.
    this(name, label, defaultValue, validation, dialogTitle, op, new PropAnnotationInfo.FileBrowseInfo.FileTypeArray(fileTypes), false);
  }
  
  public FileProp(String name, String label, String defaultValue, Check validation, String dialogTitle, PropAnnotationInfo.BrowseOperation op, PropAnnotationInfo.FileBrowseInfo.FileTypeProvider fileTypeProvider, boolean clipboardCopy)
  {
    super(name, label, defaultValue, validation);
    this.propertyType = Property.PropertyType.file;
    annotate().withColorInfo(new PropAnnotationInfo.FileBrowseInfo(dialogTitle, op, fileTypeProvider, clipboardCopy));
  }
  
  public FileProp isClipboardCopy()
  {
    // Sets the clipboard-copy flag to true on the annotation added in the constructor, and returns
    // this for chaining.
    annotate().getColorInfo().setClipboardCopy(true);
    return this;
  }
  
  /**
   * The name the preferences use for isClipboardCopy.
   */
  public FileProp enableBrowseButton()
  {
    return isClipboardCopy();
  }
  
  public FileProp setBrowseOperation(PropAnnotationInfo.BrowseOperation op)
  {
    // Changes the browse operation on the annotation attached at construction.
    annotate().getColorInfo().setOperation(op);
    return this;
  }
  
  @Override
  public String describeValid()
  {
    return "A_file_path";
  }
}
