/*
 * Holds an integer ID and a name as JavaFX properties, so UI controls can bind to idProperty and
 * nameProperty. The getters and setters read and write those same property objects, so a setter
 * call reaches any bound control.
 */
package almemex;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Fachpersonal {
  private IntegerProperty id;
  private StringProperty name;

  public Fachpersonal(int m_id, String m_name) {
    this.id = new SimpleIntegerProperty(m_id);
    this.name = new SimpleStringProperty(m_name);
  }

  public int getID() {
    return id.get();
  }

  public void setID(int m_id) {
    this.id.set(m_id);
  }

  public String getName() {
    return name.get();
  }

  public void setName(String m_name) {
    this.name.set(m_name);
  }

  public IntegerProperty idProperty() {
    return this.id;
  }

  public StringProperty nameProperty() {
    return this.name;
  }
}
