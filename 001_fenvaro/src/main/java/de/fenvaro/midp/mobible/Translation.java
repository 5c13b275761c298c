package de.fenvaro.midp.mobible;

/**
 *
 * A simple data structure for translations
 * (it keeps the id (its directory name) and the label (used for display)).
 *
 */
public final class Translation
{
  private String label;
  private String id;

  /**
   * The label is shown in the settings choice. The id is the directory name used in chapter
   * resource paths.
   */
  public Translation ( String label, String id )
  {
    this.label = label;
    this.id = id;
  }

  public final String getLabel ()
  {
    return label;
  }

  public final String getId ()
  {
    return id;
  }
}
