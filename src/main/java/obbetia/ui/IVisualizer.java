package obbetia.ui;

/**
 * What shows a controller's results.
 */
public interface IVisualizer {
}
