// Stand-in for persistentsearch's SearchResult: the type of a suggestion row in the SearchBox. The
// stand-in box lists no suggestions, so none is made.
package com.quinny898.library.persistentsearch;

public class SearchResult {
}
