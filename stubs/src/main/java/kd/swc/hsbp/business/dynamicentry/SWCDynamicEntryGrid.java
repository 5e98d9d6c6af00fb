/*
 * Replacement of the sibling library's dynamic entry grid (not the library itself): an entry grid whose
 * subclasses page their rows through the grid hooks (getRowCount, onFetchPageData, getEntryDataEntities).
 */
package kd.swc.hsbp.business.dynamicentry;

import kd.bos.form.control.EntryGrid;

public class SWCDynamicEntryGrid extends EntryGrid {
}
