/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.operator.ScaleDescriptor (JAI is served by
 * no registry). Only the static create the SDK calls; it hands the "Scale" operation to the
 * stand-in JAI.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public final class ScaleDescriptor {

    private ScaleDescriptor() {
    }

    public static RenderedOp create(RenderedImage source, Float xScale, Float yScale, Float xTrans, Float yTrans,
            Interpolation interpolation, RenderingHints hints) {
        ParameterBlock args = new ParameterBlock();
        args.addSource(source);
        args.add(xScale.floatValue());
        args.add(yScale.floatValue());
        args.add(xTrans.floatValue());
        args.add(yTrans.floatValue());
        args.add(interpolation);
        return JAI.create("Scale", args, hints);
    }
}
