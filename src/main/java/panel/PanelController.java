package panel;

/** The main screen's side-panel controller (declared, not created by the main screen). */
public interface PanelController {
}
