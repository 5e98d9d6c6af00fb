/*
 * Stand-in of the platform's flex panel design item (not the platform itself).
 */
package kd.bos.metadata.form.control;

import kd.bos.form.container.Container;

public class FlexPanelAp extends ControlAp<Container> {
}
