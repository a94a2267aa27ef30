/**
 * Creates one UnitEntry for each part of the given UnitTemplate, passing each part the template's
 * shared origin coordinates.
 */
public final class EntryTable {
   UnitTemplate source;
   UnitEntry[] entries;

   public EntryTable(UnitTemplate template) {
      this.source = template;
      this.entries = new UnitEntry[this.source.parts.length];

      for (int i = 0; i < this.entries.length; i++) {
         this.entries[i] = new UnitEntry(
            this.source.parts[i], this.source.originX, this.source.originY
         );
      }
   }
}
