/*
 * Holds one friend: id, display name, optional avatar URL and a checked flag. It implements
 * Serializable so that a list of these can be put in a Bundle and returned between activities.
 */
package com.dordaren.picstitch.path;

import java.io.Serializable;

public class EntityPathFriend implements Serializable {
                /**
                 * A fixed serial version keeps the serialized form readable across builds that do
                 * not change the fields.
                 */
                private static final long serialVersionUID = 8399279463056011411L;
                private String name;
                private String urlImage;
                private String id;
                private boolean checked;

                /**
                 * Starts unchecked; a null urlImage means no photo, and the adapters show the
                 * default avatar for it.
                 */
                public EntityPathFriend(String id, String name, String urlImage) {                           
                                this.name = name;
                                this.urlImage = urlImage;
                                this.id = id;
                                checked = false;
                }

                public String getUrlImage() {
                                return urlImage;
                }

                public String getName() {
                                return name;
                }      
               
                public String getId() {
                                return id;
                }             
                /**
                 * Set from the checkbox array when the user confirms, then read by whoever
                 * receives the list.
                 */
                public void setChecked(boolean checked) {
                                this.checked = checked;
                }
               
                public boolean getChecked() {
                                return checked;
                }
}
