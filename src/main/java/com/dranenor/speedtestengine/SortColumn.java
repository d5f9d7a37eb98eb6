package com.dranenor.speedtestengine;

/**
 * Used in querying for results to denote the column to sort by
 */
public enum SortColumn {
  Date,
  Download,
  Upload;

  @Override
  public String toString() {
    // Each constant maps to the results column named in ORDER BY clauses.
    String value = "date";
    switch (this) {
      case Date:
        value = "date";
        break;
      case Download:
        value = "download";
        break;
      case Upload:
        value = "upload";
        break;
    }

    return value;
  }
}
