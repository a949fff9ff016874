package editor.xml;

import game.core.mechanics.IGameEntity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts game entities to the map's XML elements and back.
 */
public interface IXmlObjectConverter {
    /**
     * @return the entity classes this converter writes
     */
    Class[] getObjectTypes();

    /**
     * @return the element for the entity, or null if it is not to be saved
     */
    Element getXML(IGameEntity e, Document doc);

    /**
     * @return the entity described by the element, or null for an unknown type
     */
    IGameEntity getObject(Node xml);
}
