package com.selnelor.dv.localimage.adapter;

/**
 * Describes the section headers of a SectionAdapter: items with the same title share one header.
 */
public interface SectionSupport<T> {

    String getTitle(T t);

    int sectionHeaderLayoutId();

    int sectionTitleTextViewId();
}
