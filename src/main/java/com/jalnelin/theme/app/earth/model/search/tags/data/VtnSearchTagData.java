/*
 * Holds one row of the search tag list, either a section header or a plain tag, with the text it
 * shows.
 */
package com.jalnelin.theme.app.earth.model.search.tags.data;

public class VtnSearchTagData {
  private final String text;
  private final boolean isHeader;

  public VtnSearchTagData(String text, boolean isHeader) {
    this.text = text;
    this.isHeader = isHeader;
  }

  public String getText() {
    return this.text;
  }

  public boolean isHeader() {
    return this.isHeader;
  }
}
