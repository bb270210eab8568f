package unnamed;

public final class Rgb565ConfigChooser extends ComponentSizeChooser
{

    public Rgb565ConfigChooser(boolean flag)
    {
        super(4, 4, 4, 0, 0, 0, 12338, 12337, 1);
        // Starts from 4-bit channels, then uses 5/6/5 for red/green/blue.
        this.redSize = 5;
        this.greenSize = 6;
        this.blueSize = 5;
    }
}
