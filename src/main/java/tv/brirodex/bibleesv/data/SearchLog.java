/*
 * Plain holder for a single Verse, with no id and no Realm mapping of its own.
 */
package tv.brirodex.bibleesv.data;

public class SearchLog {
    private Verse verse;

    public SearchLog() {
    }

    public Verse getVerse() {
        return this.verse;
    }

    public void setVerse(final Verse verse) {
        this.verse = verse;
    }
}
