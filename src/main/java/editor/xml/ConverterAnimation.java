/*
 * Converts AnimationObject entities to and from XML elements holding the tile column, tile row and
 * animation type. Positions are stored as pixel/64, truncated, and restored at tile centres, so
 * saving and loading snaps an object to the middle of its tile.
 */
package editor.xml;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.objects.AnimationObject;

import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConverterAnimation implements IXmlObjectConverter {
    @Override
    public  Element getXML(IGameEntity e, Document doc) {
            Element ele = doc.createElement(AnimationObject.class.getSimpleName());
            // Pixel 200 is written as 3 and read back as 3*64+32=224.
            ele.setAttribute("x", String.valueOf((int)(e.getPosition().x/64)));
            ele.setAttribute("y", String.valueOf((int)(e.getPosition().y/64)));
            String type = ((AnimationObject)e).getObjectType().toString();
            ele.setAttribute("type", type);
            return ele;
        }

    @Override
    public IGameEntity getObject(Node xml) {
        int x = Integer.parseInt(xml.getAttributes().getNamedItem("x").getNodeValue());
        int y = Integer.parseInt(xml.getAttributes().getNamedItem("y").getNodeValue());
        String type = xml.getAttributes().getNamedItem("type").getNodeValue();
        AnimationObject e = null;
        // Only the Torch type is recognised; any other type value makes the method return null.
        switch(type){
            case "Torch":
                e = new AnimationObject(null, AnimationObject.AnimationObjectType.Torch);
                e.setPosition(new Point2D.Float(x*64+32, y*64+32));
                return e;
        }
        return null;
    }

    @Override
    public Class[] getObjectTypes() {
        return new Class[]{AnimationObject.class};
    }
}
