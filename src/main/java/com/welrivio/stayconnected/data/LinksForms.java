package com.welrivio.stayconnected.data;

/**
 * A department's document: a title and the address of the file, shown like any other link.
 */
public class LinksForms extends Links {
    private static final long serialVersionUID = 1L;
}
