/*
 * Builds a right-click menu for one editor entity, adding item groups according to the entity's
 * runtime type: citizen kind, facing direction, door type, chest content, movement range, dialog
 * and owl position. Delete, Move and Cancel are added for every entity. Most items store a choice
 * in the shared choise field and then call the one callback with an ActionEvent whose source is
 * the popup, so the owner can identify the popup and read getChoise() to act. Items for citizen
 * kind, direction, chest content and movement range change the entity themselves before notifying,
 * while Delete, Move, dialog and owl items only report. Hiding the popup or losing focus reports
 * Cancel.
 */
package editor;

import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.character.GameCharacter;
import game.core.mechanics.objects.Moveable;
import game.core.mechanics.objects.trigger.DialogTrigger;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;
import game.core.mechanics.objects.usable.Chest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.newdawn.slick.SlickException;

@SuppressWarnings("serial")
public class ObjectPopup extends JPopupMenu {

  /**
   * Choices reported to the callback. Cancel is both the starting value and the value set when the
   * popup is hidden or loses focus. The door-type items set none of these values.
   */
  public enum ObjectChoise {
    Delete, Move, ChangeDirection, ChangeContent, ChangeDialog, ChangeOwlPosition, ChangeMovementRate, ChangeCitzen, Cancel;
  }

  /**
   * Entity this popup edits. Each listener casts it to the subtype that was tested on this same
   * reference before that listener's item was added.
   */
  IGameEntity ent;
  /**
   * Last reported selection. It starts as Cancel, so reading it before any event gives Cancel.
   * Hiding and focus loss replace it with Cancel, so the callback should read it during its own
   * notification rather than later.
   */
  ObjectChoise choise = ObjectChoise.Cancel;
  /**
   * Single listener notified for every reported choice. Each event carries id 0 and an empty
   * command, so only the source and getChoise() carry meaning.
   */
  ActionListener callBack;
  /**
   * Reference to this popup for use inside the anonymous listeners, where this means the listener
   * itself. It is passed as the event source.
   */
  ObjectPopup pop;

  /**
   * Returns the most recent choice, meant to be read from within the callback.
   */
  public ObjectChoise getChoise() {
    return choise;
  }

  public ObjectPopup(IGameEntity entity, ActionListener call) {

    // Focus loss counts as dismissal: the choice is reset to Cancel and the owner is notified.
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        choise = ObjectChoise.Cancel;
        callBack.actionPerformed(new ActionEvent(pop, 0, ""));
      }
    });

    addComponentListener(new ComponentListener() {

      @Override
      public void componentShown(ComponentEvent e) {
      }

      @Override
      public void componentResized(ComponentEvent e) {
      }

      @Override
      public void componentMoved(ComponentEvent e) {
      }

      // Hiding the popup reports Cancel in the same way, replacing any choice still held.
      @Override
      public void componentHidden(ComponentEvent e) {
        choise = ObjectChoise.Cancel;
        callBack.actionPerformed(new ActionEvent(pop, 0, ""));
      }
    });

    // The listeners above read these fields only when an event is handled, not when they are
    // registered. Setting them here therefore covers every event that arrives after construction.
    ent = entity;
    callBack = call;
    pop = this;

    // Delete and Move only report the choice. Removing or relocating the entity is left to the
    // callback.
    JMenuItem mntmDelete = new JMenuItem("Delete");
    mntmDelete.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        choise = ObjectChoise.Delete;
        callBack.actionPerformed(new ActionEvent(pop, 0, ""));
      }
    });
    this.add(mntmDelete);

    JMenuItem mntmMove = new JMenuItem("Move");
    mntmMove.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        choise = ObjectChoise.Move;
        callBack.actionPerformed(new ActionEvent(pop, 0, ""));
      }
    });
    this.add(mntmMove);


    JSeparator separator = new JSeparator();
    this.add(separator);
    
    // citizen types: 1 = man, 2 = woman, 3 = child, 4 = crippled man
    if(ent instanceof Citizen) {
      // Each citizen item writes its numeric type into the entity, then reports ChangeCitzen. A
      // Citizen also passes the dialog check further down, so it gets Change Dialog as well.
      JMenuItem man = new JMenuItem("Man");
      man.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          Citizen e2 = (Citizen) ent;
          e2.setCitizenType(1);
          choise = ObjectChoise.ChangeCitzen;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem woman = new JMenuItem("Woman");
      woman.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          Citizen e2 = (Citizen) ent;
          e2.setCitizenType(2);
          choise = ObjectChoise.ChangeCitzen;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem child = new JMenuItem("Child");
      child.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          Citizen e2 = (Citizen) ent;
          e2.setCitizenType(3);
          choise = ObjectChoise.ChangeCitzen;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem crippledMan = new JMenuItem("Crippled Man");
      crippledMan.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          Citizen e2 = (Citizen) ent;
          e2.setCitizenType(4);
          choise = ObjectChoise.ChangeCitzen;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenu changeCit = new JMenu("Change Citizen");
      changeCit.add(man);
      changeCit.add(woman);
      changeCit.add(child);
      changeCit.add(crippledMan);
      this.add(changeCit);
    }

    // Direction items set the character's facing directly and then report ChangeDirection. The
    // callback receives an entity that has already changed.
    if (ent instanceof GameCharacter) {

      JMenuItem up = new JMenuItem("Up");
      up.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          GameCharacter e2 = (GameCharacter) ent;
          e2.setDirection(Direction.Up);
          choise = ObjectChoise.ChangeDirection;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem down = new JMenuItem("Down");
      down.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          GameCharacter e2 = (GameCharacter) ent;
          e2.setDirection(Direction.Down);
          choise = ObjectChoise.ChangeDirection;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem left = new JMenuItem("Left");
      left.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          GameCharacter e2 = (GameCharacter) ent;
          e2.setDirection(Direction.Left);
          choise = ObjectChoise.ChangeDirection;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem right = new JMenuItem("Right");
      right.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          GameCharacter e2 = (GameCharacter) ent;
          e2.setDirection(Direction.Right);
          choise = ObjectChoise.ChangeDirection;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenu changeDir = new JMenu("Change Direction");
      changeDir.add(up);
      changeDir.add(down);
      changeDir.add(left);
      changeDir.add(right);
      this.add(changeDir);
    }

    // Door-type items change the door and re-run init with null arguments. They set no choice and
    // never call the callback. A SlickException from init is printed, and the new type stays set.
    if (entity instanceof DoorTrigger) {

      JMenu doorType = new JMenu("Change Doortype");

      JMenuItem wood = new JMenuItem("Wood");
      wood.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent eArgs) {
          DoorTrigger e = (DoorTrigger) ent;
          e.setDoorType(DoorTrigger.Type.Wood);
          try {
            e.init(null, null);
          } catch (SlickException e1) {
            e1.printStackTrace();
          }
        }
      });

      JMenuItem castle = new JMenuItem("Castle");
      castle.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent eArgs) {
          DoorTrigger e = (DoorTrigger) ent;
          e.setDoorType(DoorTrigger.Type.Castle);
          try {
            e.init(null, null);
          } catch (SlickException e1) {
            e1.printStackTrace();
          }
        }
      });

      doorType.add(wood);
      doorType.add(castle);

      this.add(doorType);
    }

    // Chest items store the selected item in the chest before reporting ChangeContent.
    if (entity instanceof Chest) {

      JMenuItem key = new JMenuItem("Key");
      key.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          Chest c = (Chest) ent;
          c.setItem(Chest.Item.Key);
          choise = ObjectChoise.ChangeContent;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem potion = new JMenuItem("Potion");
      potion.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          Chest c = (Chest) ent;
          c.setItem(Chest.Item.Potion);
          choise = ObjectChoise.ChangeContent;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenuItem heart = new JMenuItem("Heart");
      heart.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          Chest c = (Chest) ent;
          c.setItem(Chest.Item.Heart);
          choise = ObjectChoise.ChangeContent;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      });

      JMenu changeContent = new JMenu("Change Content");
      changeContent.add(key);
      changeContent.add(potion);
      changeContent.add(heart);
      this.add(changeContent);
    }

    if (entity instanceof Moveable) {

      // One listener serves all five range items and tells them apart by action command. For a
      // JMenuItem, the command defaults to the item's label text. Clicking "3" yields command "3",
      // so movRate becomes 3 and setMaxMove(3) is called.
      ActionListener mov = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

          // "Infinite" (and anything else) leaves the rate at -1
          int movRate = -1;
          // The cases compare against the item labels. If an item's text is renamed without
          // changing its case here, that item sends -1.
          switch (e.getActionCommand()) {
            case "1":
              movRate = 1;
              break;
            case "2":
              movRate = 2;
              break;
            case "3":
              movRate = 3;
              break;
            case "4":
              movRate = 4;
              break;
          }

          Moveable m = (Moveable) ent;
          // The entity is updated before the callback is told, so the owner sees the new range
          // when it handles ChangeMovementRate.
          m.setMaxMove(movRate);
          choise = ObjectChoise.ChangeMovementRate;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));
        }
      };

      JMenuItem one = new JMenuItem("1");
      one.addActionListener(mov);

      JMenuItem two = new JMenuItem("2");
      two.addActionListener(mov);

      JMenuItem three = new JMenuItem("3");
      three.addActionListener(mov);

      JMenuItem four = new JMenuItem("4");
      four.addActionListener(mov);
      
      JMenuItem inf = new JMenuItem("Infinite");
      inf.addActionListener(mov);
      
      JMenu changeMov = new JMenu("Change Movementrange");
      changeMov.add(one);
      changeMov.add(two);
      changeMov.add(three);
      changeMov.add(four);
      changeMov.add(inf);
      this.add(changeMov);
    }

    // Dialog editing is offered to four entity types. The item only reports ChangeDialog and
    // leaves the actual editing to the callback.
    if (entity instanceof DialogTrigger || entity instanceof OwlTrigger || entity instanceof Citizen || entity instanceof BigGuard) {
      JMenuItem changeDialog = new JMenuItem("Change Dialog");
      changeDialog.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          choise = ObjectChoise.ChangeDialog;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));

        }
      });
      this.add(changeDialog);
    }

    // An OwlTrigger gets this item in addition to Change Dialog from the check above. It only
    // reports ChangeOwlPosition.
    if (entity instanceof OwlTrigger) {
      JMenuItem changeOwl = new JMenuItem("Change Owl Position");
      changeOwl.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          choise = ObjectChoise.ChangeOwlPosition;
          callBack.actionPerformed(new ActionEvent(pop, 0, ""));

        }
      });
      this.add(changeOwl);
    }

    this.add(new JSeparator());

    // An explicit cancel reports Cancel through the same callback as hiding or focus loss, so the
    // owner handles all three the same way.
    JMenuItem menuItem = new JMenuItem("Cancel");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        choise = ObjectChoise.Cancel;
        callBack.actionPerformed(new ActionEvent(pop, 0, ""));
      }
    });
    this.add(menuItem);
  }
}
