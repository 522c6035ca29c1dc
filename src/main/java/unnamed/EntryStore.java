/*
 * Keeps one VariableNode per variable name and creates nodes on demand. Any read, write, lookup or
 * listener registration for an unknown name therefore adds an entry. All methods lock the store,
 * and addEntry keeps the first node for a name, so every caller gets the same shared node.
 */
package unnamed;

import java.util.HashMap;

public class EntryStore {

  public HashMap<String, VariableNode> entries;

  public ViewEngine engine;

  public void updateEntry(String varName, String value) {
    synchronized (this) {
      VariableNode entry = entries.get(varName);
      if (entry == null) {
        entry = new VariableNode(engine, varName);
        addEntry(entry);
      }
      // Entries are marked "true" only while the engine has no xsdVersion; any non-null xsdVersion
      // marks them "false".
      String persist = "true";
      if(engine.xsdVersion != null){
        persist = "false";
      }
      entry.persistValue = persist;
      entry.setValue(value);
    }
  }

  public synchronized void removeEntry(String varName) {
    entries.remove(varName);
  }

  public EntryStore(ViewEngine engine) {
    entries = new HashMap();
    this.engine = engine;
  }

  public synchronized void addEntry(VariableNode Entry) {
    // A second node with an existing name is ignored, not swapped in.
    if (entries.get(Entry.varName) == null) {
      entries.put(Entry.varName, Entry);
    }
  }

  public synchronized void setValue(String varName, String value) {
    VariableNode Entry = entries.get(varName);
    if (Entry == null) {
      Entry = new VariableNode(this.engine, varName);
      addEntry(Entry);
    }
    Entry.setValue(value);
  }

  /**
   * For an unknown name this adds an entry and returns the new node's currentValue.
   */
  public synchronized String getValue(String value) {
    VariableNode Entry = entries.get(value);
    if (Entry == null) {
      Entry = new VariableNode(this.engine, value);
      addEntry(Entry);
    }
    return Entry.currentValue;
  }

  public synchronized VariableNode getEntry(String value) {
    VariableNode Entry = entries.get(value);
    if (Entry == null) {
      Entry = new VariableNode(this.engine, value);
      addEntry(Entry);
    }
    return Entry;
  }

  public synchronized void clearEntries() {
    entries.clear();
  }

  public synchronized void addListener(String varName, ValueChangeListener listener) {
    VariableNode Entry = entries.get(varName);
    if (Entry == null) {
      Entry = new VariableNode(engine, varName);
      addEntry(Entry);
    }
    // A listener is attached only once per variable, however often it is registered.
    if (!Entry.valueListeners.contains(listener)) {
      Entry.valueListeners.add(listener);
    }
  }
}
