/*
 * Shows an image with a segmentation mask over it and lets the user paint or erase that mask with
 * one finger, pan and pinch-zoom with two, undo and redo strokes, and, in brush mode, apply a
 * bokeh effect through FaceSegmentEngine. setImage stores the source and sizes the result bitmap,
 * and segment builds the engine and a filled mask that engine.segment then writes. Touches flow
 * from onTouchEvent to handleSingleTouch, then to startStroke, moveStroke and endStroke, and
 * drawStroke paints the current path onto the mask in image pixels. onDraw composites everything
 * through fitMatrix (image to view) and zoomMatrix (pan and zoom). optionMode is shared state that
 * selects which history lists are replayed, which engine backup slot is used and how onDraw
 * composites.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 触摸行为处理，涂写等
 */
public class FaceSegmentView extends View {

    /**
     * Read only by the static block, which derives defaultStrokeWidth from it.
     */
    private static int strokeScaleFactor = 2;
    /**
     * Set to (2 + 1) * 14 = 42 in the static block, then given to both paints in initPaints and
     * again in setMagnifier.
     */
    private static float defaultStrokeWidth;

    private Context context = null;
    private FaceSegmentEngine engine = null;
    private Bitmap sourceImage; //原始图

    //mask
    private Bitmap maskBitmap; //mask 图，seg过程的结果
    /**
     * Built lazily by drawStroke, together with a matrix that maps view coordinates to mask
     * pixels; setting it to null makes the next drawStroke rebuild both from the current mask and
     * fitMatrix.
     */
    private Canvas maskCanvas = null; //绘制mask的Canvas
    /**
     * Chooses strokePaint or eraserPaint in drawStroke, and each StrokeRecord stores it so that
     * replay uses the same paint.
     */
    private boolean maskMode = true; //画笔模式，true是绘制mask，false是擦除mask
    private boolean debugEnabled = false; //debug

    //mask 结果
    private boolean segmentDone = false;//是否已经seg过
    /**
     * Has the size of sourceImage. In option mode setShowCover fills it through engine.apply; in
     * brush mode onDraw rebuilds it on every frame as the source with the masked area cut out.
     */
    private Bitmap resultBitmap; //composite 结果图
    /**
     * A mutable ARGB_8888 copy made in setImage; in brush mode it is the bottom layer in both
     * onDraw and getResultBitmap.
     */
    private Bitmap originalBitmap ; //原始图copy

    //背景
    private boolean showCover = false; //是否显示背景
    private Canvas resultCanvas = null; //composite
    /**
     * Read only when setShowCover(true) hands it to engine.apply, so changing it takes effect at
     * the next time the cover is turned on.
     */
    private int coverColor = Color.BLACK; //背景颜色
    /**
     * Its alpha, set by setCoverAlpha, fades the source in option mode and the result layer in
     * brush mode; onDraw sets its xfermode to DST_OUT only for a short time.
     */
    private Paint coverPaint = null;
    /**
     * DST_OUT keeps destination pixels scaled by (1 - source alpha), so drawing the mask over the
     * source erases the source where the mask is opaque.
     */
    private PorterDuffXfermode dstOutXfermode = null;

    /**
     * Maps image pixels into the view, scaled to fit and centred; updateFitMatrix recomputes it
     * before each frame.
     */
    private Matrix fitMatrix = null;
    private Paint debugPaint = null; //debug用画笔

    //画笔
    private Paint strokePaint, eraserPaint; //前景mask、背景erase画笔
    /**
     * currentPath points at either maskPath or eraserPath, as setMode chooses; strokes always
     * extend whichever one is current.
     */
    private Path maskPath = null;   //mask路径
    private Path eraserPath = null; //擦除mask路径
    private Path currentPath = null; //路径
    /**
     * The last point accepted into the path, in view coordinates with the zoom removed; moveStroke
     * measures its 50-pixel threshold from here and uses it as the quad control point.
     */
    private float lastX, lastY; //最后一个点

    //边缘，虚化等
    private boolean bokehApplied = false; //是否作用过 虚化
    /**
     * Stored by applyBokehWithLevel and reused by applyBokeh when only the type changes; 0
     * restores the source with no effect.
     */
    private int bokehLevel = 0;           //虚化程度
    /**
     * Paired with kernelCache: loadBokehKernel returns the cache only when the requested type
     * equals this value.
     */
    private BokehType bokehType = BokehType.DISK; //当前虚化 效果描述
    private byte[] kernelCache = null;

    public enum BokehType{DISK, HEART, HEXAGONAL, TRIANGLE};

    //mask alpha
    private Paint maskPaint = null;

    //放大镜
    private MagnifierView magnifier = null;

    //变换
    private Matrix zoomMatrix = null; //缩放的matrix
    /**
     * Refreshed on each single-finger ACTION_DOWN; it maps raw touch points back into the unzoomed
     * view space that fitMatrix and the mask canvas expect.
     */
    private Matrix inverseZoomMatrix = null; //缩放的matrix逆，处理touch时需要
    /**
     * Holds the four image corners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right, after mapping through fitMatrix and then zoomMatrix.
     */
    private float[] mappedCorners = null;
    private int touchX, touchY; //触摸点
    /**
     * The positions of pointers 0 and 1 at the previous two-finger event; they are updated after
     * each move, so both pan and scale are incremental.
     */
    private float firstPointerX, firstPointerY; //首个触点
    private float secondPointerX, secondPointerY; //第二个触点(双指)
    /**
     * In move mode this holds the last raw touch; in drawing mode it holds the touch after mapping
     * through inverseZoomMatrix.
     */
    private float[] touchPoint = null; //触点
    /**
     * Set only by a single-finger ACTION_DOWN and cleared when a second finger lands, so lifting
     * one finger of a pinch does not resume drawing with the other.
     */
    private boolean singleTouching = false; //首个触点按下
    private boolean moveEnabled = false; //是否允许移动
    private boolean daubEnabled = true;  //是否允许绘制

    /**
     * Fills each new mask in initMaskBitmap and is the stroke colour until the first bokeh
     * replaces it.
     */
    private int defaultMaskColor = Color.parseColor("#ffff3344");

    static{
        defaultStrokeWidth = (strokeScaleFactor + 1) * 14;
    }

    /**
     * Selects the history lists that are replayed, the engine slot that redrawHistory restores,
     * and the compositing branch in onDraw.
     */
    private boolean optionMode = true; //操作模式，true表示选项模式（seg 操作）， false表示画笔模式(brush)

    //更新draw历史
    private List<List<StrokeRecord>> undoGroups = new ArrayList<>(); //undo笔画组
    private List<List<StrokeRecord>> redoGroups = new ArrayList<>(); //redo笔画组
    /**
     * Each finished stroke lands here in both modes, but only option mode replays this list; brush
     * mode replays undoGroups.
     */
    private List<StrokeRecord> undoStack = new ArrayList<>(); //undo 单笔画组, 记录笔画顺序
    private List<StrokeRecord> redoStack = new ArrayList<>(); //redo 单笔画组, 记录笔画顺序
    /**
     * Filled only in brush mode, with one path snapshot per drawStroke call of a live stroke;
     * endStroke then pushes it to undoGroups as one undo unit.
     */
    private List<StrokeRecord> currentStrokeRecords = null; //当前笔画组
    private OnActionUpListener actionUpListener = null;

    private boolean isTouchUp = true;

    float scale = 1.0f;

    //单笔结构
    class StrokeRecord{
        /**
         * Each record owns a new Path copy, so later resets of currentPath leave recorded strokes
         * intact.
         */
        boolean maskMode;
        Path path;

        public StrokeRecord(boolean maskMode, Path path){
            this.maskMode = maskMode;
            this.path = path;
        }
    }

    /**
     * touch结束后回调监听
     */
    public interface OnActionUpListener{
        /**
         * Called at the end of endStroke, after the stroke has been drawn and recorded.
         */
        void onActionUp();
    }

    /**
     * initPaints creates the paints, paths and matrices here; until setImage supplies a bitmap,
     * onDraw falls back to the plain View drawing.
     */
    public FaceSegmentView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public FaceSegmentView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setDebug(boolean debugEnabled){
        this.debugEnabled = debugEnabled;
    }

    /**
     * Switching to brush mode empties both working paths and selects maskPath, so the next stroke
     * paints rather than erases whatever mode was set before; the history lists are not touched.
     */
    public void setOptionMode(boolean mode){
        this.optionMode = mode;
        if(!this.optionMode){
            maskPath.reset();
            eraserPath.reset();
            currentPath = maskPath;
        }
    }

    // dir: 1 = undo, 2 = redo
    public boolean hasHistory(int dir){
        // Reports on the lists that the current mode replays; a dir other than 1 or 2 gives false.
        if(optionMode) {
            if (dir == 1) {
                return !(undoStack.isEmpty());
            } else if (dir == 2) {
                return !(redoStack.isEmpty());
            }
        }else{
            if (dir == 1) {
                return !(undoGroups.isEmpty());
            } else if (dir == 2) {
                return !(redoGroups.isEmpty());
            }
        }
        return false;
    }

    /**
     * Counts single strokes from undoStack and redoStack in either mode; any dir other than 1
     * reads the redo side.
     */
    public int getHistorySize(int dir){
        if (dir == 1) {
            return undoStack.size();
        } else {
            return redoStack.size();
        }
    }

    public void undo(){
        // The composited result is cleared first so it shows nothing stale; the last entry then
        // moves to the redo side and redrawHistory rebuilds the mask from the whole remaining
        // history.
        if(resultBitmap != null && !resultBitmap.isRecycled()){
            FaceSegmentEngine.transparent(resultBitmap);//透明化
        }
        if(optionMode) {
            int idx = undoStack.size() - 1;
            if(idx >= 0) {
                StrokeRecord strokeRecord = undoStack.remove(idx);
                if(strokeRecord != null) {
                    redoStack.add(strokeRecord);
                }
            }
        }else{
            int idx = undoGroups.size() - 1;
            if(idx >= 0){
                List<StrokeRecord> strokeRecordGroup = undoGroups.remove(idx);
                if(strokeRecordGroup != null) {
                    redoGroups.add(strokeRecordGroup);
                }
            }
        }
        redrawHistory();
    }

    /*用来对历史记录回溯显示结果*/
    private void redrawHistory(){
        // invalidate may only be called on the main thread, so off it each repaint uses
        // postInvalidate.
        boolean runInUIThread = Looper.myLooper() == Looper.getMainLooper();
        // The engine uses slot 1 in option mode and slot 2 in brush mode; applyBokehWithLevel
        // backs up slot 2 on its first run. Before segment and after release there is no engine.
        if(engine != null) {
            engine.restore(maskBitmap, optionMode ? 1 : 2);
        }
        // Dropping the canvas makes drawStroke rebuild its matrix from the current fitMatrix.
        maskCanvas = null;
        maskPath.reset();
        eraserPath.reset();

        if(optionMode) {
            // Each record is replayed on its own: both paths are reset, the record's path is
            // copied into the one matching its mode, and setMode and drawStroke paint it with the
            // matching paint.
            for (StrokeRecord strokeRecord : undoStack) {
                if (strokeRecord != null) {
                    maskPath.reset();
                    eraserPath.reset();
                    if (strokeRecord.maskMode) {
                        maskPath.set(strokeRecord.path);
                    } else {
                        eraserPath.set(strokeRecord.path);
                    }
                    setMode(strokeRecord.maskMode);
                    drawStroke();
                    if(runInUIThread){
                        invalidate();
                    }else{
                        postInvalidate();
                    }
                }
            }
            // With an empty history the loop issues no repaint, so one is issued here to show the
            // restored mask.
            if(undoStack.isEmpty()){
                if(runInUIThread){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }
        }else{
            // A group holds one snapshot per drawStroke call of the live stroke, so replaying it
            // in order repeats the same sequence of draws that was made while drawing.
            for (List<StrokeRecord> strokeRecordGroup : undoGroups){
               for(StrokeRecord strokeRecord : strokeRecordGroup){
                   if (strokeRecord != null) {
                       maskPath.reset();
                       eraserPath.reset();
                       if (strokeRecord.maskMode) {
                           maskPath.set(strokeRecord.path);
                       } else {
                           eraserPath.set(strokeRecord.path);
                       }
                       setMode(strokeRecord.maskMode);
                       drawStroke();
                       if(runInUIThread){
                           invalidate();
                       }else{
                           postInvalidate();
                       }
                   }
               }
            }
            if(undoGroups.isEmpty()){
                if(runInUIThread){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }
        }
    }

    public void redo(){
        if(resultBitmap != null && !resultBitmap.isRecycled()){
            FaceSegmentEngine.transparent(resultBitmap);//透明化
        }
        if(optionMode) {
            int idx = redoStack.size() - 1;
            if(idx >= 0) {
                StrokeRecord strokeRecord = redoStack.remove(idx);
                if(strokeRecord != null) {
                    undoStack.add(strokeRecord);
                }
            }
        }else{
            int idx = redoGroups.size() - 1;
            if(idx >= 0){
                List<StrokeRecord> strokeRecordGroup = redoGroups.remove(idx);
                if(strokeRecordGroup != null) {
                    undoGroups.add(strokeRecordGroup);
                }
            }
        }
        redrawHistory();
    }

    /**
     * In option mode, if the mask, result, source or engine is missing, the call returns without
     * changing the flag. Turning the cover off only clears the flag, and onDraw then shows the
     * tinted mask again. In brush mode only the flag changes, which hides the cut-out result layer
     * in onDraw.
     */
    public void setShowCover(boolean show){
        if(optionMode) {
            if(maskBitmap == null || maskBitmap.isRecycled()){
                return;
            }
            if(resultBitmap == null || resultBitmap.isRecycled()){
                return;
            }
            if(sourceImage == null || sourceImage.isRecycled()){
                return;
            }
            if(engine == null){
                return;
            }
            this.showCover = show;
            if (showCover) {
                // The source is copied into resultBitmap first, and engine.apply then uses the
                // mask to lay coverColor over it.
                resultCanvas.drawBitmap(sourceImage, 0, 0, null);
                engine.apply(resultBitmap, maskBitmap, coverColor);
            }
        }else{
            this.showCover = show;
        }
        invalidate();
    }

    /**
     * 是否允许绘制
     */
    public void setDaubEnable(boolean enabled){
        this.daubEnabled = enabled;
    }

    /**
     * 设置虚化范围、类型
     */
    public boolean applyBokehWithLevel(int level, BokehType type) {
        // Works only in brush mode. The return value tells whether an effect was applied or the
        // image was restored.
        if(optionMode){
            return false;
        }
        // The level is stored before validation, so a failed call still changes the level that
        // applyBokeh reuses.
        bokehLevel = level;
        if(sourceImage == null || sourceImage.isRecycled()){
            return false;
        }
        if(maskBitmap == null || maskBitmap.isRecycled()){
            return false;
        }
        // The source is restored from engine slot 0 before anything else, so each new level or
        // type starts from the same pixels instead of stacking on the previous effect.
        engine.restore(sourceImage, 0);
        // Level 0 stops here with the restored image, which turns the effect off.
        if(bokehLevel == 0){
            postInvalidate();
            return  true;
        }

        byte[] kernel = null;
        try{
            kernel = loadBokehKernel(type);
        }catch (IOException e){
            e.printStackTrace();
        }

        // kernel stays null only when reading the asset threw.
        if(kernel == null){
            return false;
        }
        // On the first run the current mask is saved to slot 2 and the result is cleared; later
        // runs restore the mask from slot 2 before processing.
        if(bokehApplied){
            engine.restore(maskBitmap, 2);
        }else{
            engine.backup(maskBitmap, 2);
            if(resultBitmap != null && !resultBitmap.isRecycled()){
                FaceSegmentEngine.transparent(resultBitmap);//透明化
            }
        }
        long startTime = 0;
        if(debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        // The engine is given the source, the mask, the raw kernel bytes and the level, in that
        // order.
        engine.processBokehEffect(sourceImage, maskBitmap, kernel, level);
        if(debugEnabled) {
            Log.e("FaceSegmentView", "bokeh costTime = " + (System.currentTimeMillis() - startTime) + "ms");
        }

        // Later runs replay the brush history onto the restored mask. The first run switches
        // strokePaint to faint black (alpha 0x30, i.e. 48 of 255), blurred with radius 30,
        // ADD-blended strokes and selects mask mode.
        if(bokehApplied){
            redrawHistory();
        } else {
            bokehApplied = true;
            //遮罩加个背景画笔颜色
            strokePaint.setColor(0x30000000);
            strokePaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            setMode(true);
        }
        postInvalidate();
        return true;
    }

    /**
     * 设置背景显示 alpha
     */
    public void setCoverAlpha(float alpha){
        // Maps 0..1 to 0..255 with truncation; for example 0.5 gives 127.
        coverPaint.setAlpha((int)(alpha * 255));//0 - 255
        postInvalidate();
    }

    /**
     * Reads the whole asset for the type into memory in 1024-byte chunks and caches the result, so
     * repeated calls with the same type skip the asset read.
     */
    private byte[] loadBokehKernel(BokehType type) throws IOException{
        if(bokehType == type && kernelCache != null){
            return kernelCache;
        }
        String weighKernalPath = null;
        switch (type){
            case DISK:
                weighKernalPath = "defocusKernel/Disk";
                break;
            case HEART:
                weighKernalPath =  "defocusKernel/Heart";
                break;
            case HEXAGONAL:
                weighKernalPath = "defocusKernel/Hexagonal";
                break;
            case TRIANGLE:
                weighKernalPath = "defocusKernel/Triangle";
                break;
        }
        byte[] blobKernelData;
        InputStream inputStream = this.getContext().getAssets().open(weighKernalPath);

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int temp;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((temp = inputStream.read(buffer)) > 0) {
            byteStream.write(buffer, 0, temp);
            byteStream.flush();
        }
        blobKernelData = byteStream.toByteArray();
        inputStream.close();
        byteStream.close();
        // The cache and type are updated only after a complete read, so a failed read keeps the
        // previous pair.
        kernelCache = blobKernelData;
        bokehType = type;
        return blobKernelData;
    }

    /**
     * 按当前type, 更改level
     */
    public boolean applyBokehWithCurrentType(int level){
        // Re-runs the effect with the last loaded type; it returns false in option mode.
        if(!optionMode) {
            return applyBokehWithLevel(level, bokehType);
        }else{
            return false;
        }
    }

    /**
     * In brush mode coverPaint's alpha scales the cut-out result layer drawn over originalBitmap.
     */
    public void setBokehAlpha(float alpha){
        if(optionMode){
            return;
        }
        setCoverAlpha(alpha);
    }

    /**
     * 切换类型应用，当前level不变
     */
    public boolean applyBokeh(BokehType type) {
        if(optionMode){
            return false;
        }
        return applyBokehWithLevel(bokehLevel, type);
    }

    /**
     * Takes effect only at the next setShowCover(true).
     */
    public void setCoverColor(int color){
        this.coverColor = color;
    }

    /**
     * 设置进行选区的图
     */
    public void setImage(Bitmap bitmap){
        // resultBitmap and its canvas are reused while the size stays the same.
        this.sourceImage = bitmap;
        originalBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        // The result bitmap is allocated again when a later image has another size.
        if(sourceImage != null && (resultBitmap == null || resultBitmap.getWidth() != sourceImage.getWidth()
                || resultBitmap.getHeight() != sourceImage.getHeight())){
            resultBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);
        }
        invalidate();
    }

    /**
     * The mask is adopted as given, not copied.
     */
    private void setMaskImage(Bitmap bitmap){
        this.maskBitmap = bitmap;
        // drawStroke builds the canvas again on the new mask.
        maskCanvas = null;
    }

    /**
     * The engine is created even when the bitmap is unusable; the mask gets the bitmap's size and
     * is filled with defaultMaskColor before engine.segment writes into it.
     */
    private void initMaskBitmap(Bitmap bitmap){
        if(engine == null){
            engine = new FaceSegmentEngine(this.getContext()); //engine初始化
        }
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }
        Bitmap maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(maskBitmap);
        tmpCanvas.drawColor(defaultMaskColor);
        setMaskImage(maskBitmap);
    }

    public Bitmap getMaskImage(){
        return maskBitmap;
    }

    /**
     * Registers this view with the magnifier and pushes the default width to both paints and to
     * the magnifier.
     */
    public void setMagnifier(MagnifierView magnifier){
        this.magnifier = magnifier;
        if(magnifier != null) {
            this.magnifier.setDisplayView(this);
            setPaintWidth(defaultStrokeWidth);//画笔大小
        }
    }

    /**
     * setMode runs after both paths exist because it points currentPath at one of them.
     */
    public void initPaints(){
        zoomMatrix = new Matrix();
        inverseZoomMatrix = new Matrix();
        touchPoint = new float[2];

        maskPath = new Path();
        eraserPath = new Path();
        setMode(true);

        maskPaint = new Paint();
        // 178 of 255, about 70% opacity, for the mask overlay in option mode.
        maskPaint.setAlpha(178);

        debugPaint = new Paint();
        debugPaint.setTextSize(24);
        debugPaint.setColor(Color.RED);

        eraserPaint = new Paint();
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(defaultStrokeWidth);
        eraserPaint.setAntiAlias(true);
        // CLEAR wipes the mask pixels under the stroke whatever the paint colour is.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setColor(defaultMaskColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(defaultStrokeWidth);
        strokePaint.setAntiAlias(true);

        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * 是否允许移动
     */
    public void setMoveEnable(boolean enable){
        moveEnabled = enable;
    }

    /**
     * 更改画笔模式，擦除或选择
     */
    public void setMode(boolean maskMode){
        this.maskMode = maskMode;
        if(maskMode) {
            currentPath = maskPath;
        }else{
            currentPath = eraserPath;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed when that size changes.
        updateFitMatrix();
    }

    RectF sourceRect = null;
    RectF viewRect = null;

    /**
     * Returns false without a usable source, and onDraw then falls back. Example: a 1000x500 image
     * in a 500x500 view scales by 0.5 to 500x250 and is shifted down by 125 to centre it.
     */
    private boolean updateFitMatrix(){
        if(sourceImage == null || sourceImage.isRecycled()){
            return false;
        }
        if(sourceRect == null) {
            sourceRect = new RectF();
        }
        sourceRect.set(0.0f, 0.0f, sourceImage.getWidth(), sourceImage.getHeight());
        if(viewRect == null) {
            viewRect = new RectF();
        }
        viewRect.set(0.0f, 0.0f, getWidth(), getHeight());
        if(fitMatrix == null) {
            fitMatrix = new Matrix();
        }
        fitMatrix.setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.CENTER);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(updateFitMatrix()) {
            canvas.save();
            // Concatenated after save, so pan and zoom apply to every layer drawn below, and
            // restore undoes it.
            canvas.concat(zoomMatrix);
            if (optionMode) {
                if (sourceImage != null && !sourceImage.isRecycled()) {
                    // The source is drawn with coverPaint, so its alpha fades the image.
                    canvas.drawBitmap(sourceImage, fitMatrix, coverPaint);
                }

                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // With the cover on, the engine-composited result is shown; otherwise the mask
                    // is drawn at 178 alpha over the image.
                    if (showCover) {
                        if (resultBitmap != null && !resultBitmap.isRecycled()) {
                            canvas.drawBitmap(resultBitmap, fitMatrix, null);
                        }
                    } else {
                        canvas.drawBitmap(maskBitmap, fitMatrix, maskPaint);
                    }

                    if (sourceImage != null && !sourceImage.isRecycled()) {
                        // The corners go through fitMatrix and then zoomMatrix into screen
                        // coordinates for the magnifier; the array is allocated again on every
                        // frame.
                        mappedCorners = new float[]{
                                0, 0,
                                sourceImage.getWidth(), 0,
                                0, sourceImage.getHeight(),
                                sourceImage.getWidth(), sourceImage.getHeight()
                        };
                        fitMatrix.mapPoints(mappedCorners);
                        zoomMatrix.mapPoints(mappedCorners);

                        if (magnifier != null) {
                            magnifier.setImageFloats(mappedCorners);
                        }
                    }
                }
            } else {
                // Brush mode draws the unmodified copy first, then rebuilds resultBitmap: it
                // clears it, draws the possibly blurred source, and cuts it away with DST_OUT
                // where the mask is opaque. Where the mask is opaque the copy below shows through;
                // elsewhere the processed source shows.
                canvas.drawBitmap(originalBitmap, fitMatrix, null);
                if(maskBitmap != null && !maskBitmap.isRecycled() && !showCover) {
                    resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    resultCanvas.drawBitmap(sourceImage, 0, 0, null);
                    coverPaint.setXfermode(dstOutXfermode);
                    resultCanvas.drawBitmap(maskBitmap, 0, 0, coverPaint);
                    // The xfermode is removed so that the following draw and later draws with
                    // coverPaint blend normally.
                    coverPaint.setXfermode(null);
                    canvas.drawBitmap(resultBitmap, fitMatrix, coverPaint);
                }
            }
            canvas.restore();
        }else{
            // Without a source there is nothing to fit, so only the default View drawing runs.
            super.onDraw(canvas);
        }
    }

    //笔画开始
    protected void startStroke(float x, float y){
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        if(!optionMode) {
            currentStrokeRecords = new ArrayList<>();
            currentStrokeRecords.add(new StrokeRecord(maskMode, new Path(currentPath)));
        }
        drawStroke();
    }

    //笔画移动
    protected void moveStroke(float x, float y){
        // Moves under 50 on both axes are ignored. Example: from (100,100) to (130,160), dy = 60
        // passes, giving quadTo with control point (100,100) and end point (115,130).
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 50 || dy >= 50) {
            // quadTo() 函数的作用:绘制贝塞尔曲线
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            if(!optionMode) {
                currentStrokeRecords.add(new StrokeRecord(maskMode, new Path(currentPath)));
            }
            drawStroke();
        }
    }

    //笔画结束
    protected void endStroke(){
        // The path ends at the last accepted point, not at the final finger position, because
        // smaller moves were skipped.
        currentPath.lineTo(lastX, lastY);
        // Strokes are recorded only once a mask exists, so touches made before segment leave no
        // history.
        if(maskBitmap != null && !maskBitmap.isRecycled()) {
            // A new stroke clears the redo side of both history sets.
            undoStack.add(new StrokeRecord(maskMode, new Path(currentPath)));
            if(!optionMode) {
                currentStrokeRecords.add(new StrokeRecord(maskMode, new Path(currentPath)));
                undoGroups.add(currentStrokeRecords);
                redoGroups.clear();
            }
            redoStack.clear();
        }
        // The finished path is drawn before currentPath is reset for the next stroke.
        drawStroke();
        currentPath.reset();
        if(actionUpListener != null) {
            actionUpListener.onActionUp();
        }
    }

    //draw笔到mask
    public void drawStroke(){
        // mrect is where the mask appears in the view through fitMatrix, and transMatrix maps that
        // rectangle back onto the mask bounds. Example: a 1000x500 mask shown at (0,125)-(500,375)
        // maps view point (250,250) to mask pixel (500,250).
        if(maskCanvas == null){
            if(maskBitmap != null){
                maskCanvas = new Canvas(maskBitmap);

                RectF mrect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                updateFitMatrix();
                fitMatrix.mapRect(mrect);
                RectF brect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                Matrix transMatrix = new Matrix();
                transMatrix.setRectToRect(mrect, brect, Matrix.ScaleToFit.FILL);
                maskCanvas.setMatrix(transMatrix);
            }
        }
        if(maskCanvas != null) {
            // Before a mask exists, maskCanvas stays null and the stroke is not drawn anywhere.
            maskCanvas.drawPath(currentPath, maskMode ? strokePaint : eraserPaint);
        }
    }

    //清理
    protected void resetCurrentPath(){
        // Drops the unfinished path when a second finger starts a pinch; pixels already painted
        // stay on the mask.
        currentPath.reset();
    }

    /**
     * 开始分割
     */
    public void segment(){
        // The old engine is released, so initMaskBitmap creates a new one for the new mask.
        if(engine != null){
            engine.release();
            engine = null;
        }
        // The new mask is segmented again.
        segmentDone = false;
        initMaskBitmap(sourceImage);
        runSegmentation();
        postInvalidate();
    }

    /**
     * Skipped once it has succeeded; segment and release clear the flag.
     */
    private void runSegmentation(){
        // segmentDone is cleared by segment and release, so each new mask is segmented.
        if(segmentDone){
            return;
        }
        long startTime = 0;
        if(debugEnabled) {
            startTime = System.currentTimeMillis();
        }
        // engine.segment writes into maskBitmap; on false the flag stays clear, so the next call
        // tries again.
        boolean ret = engine.segment(sourceImage, maskBitmap);
        if(debugEnabled) {
            Log.e("FaceSegmentView", "cutcut costTime = " + (System.currentTimeMillis() - startTime) + "ms");
        }
        if(ret){
            segmentDone = true;
        }
    }

    /**
     * In option mode without an engine or a mask, this returns sourceImage itself; otherwise it
     * returns a new bitmap.
     */
    public Bitmap getResultBitmap(){
        if(optionMode){
            if(engine == null || maskBitmap == null || maskBitmap.isRecycled()){
                return sourceImage;
            }
            // A default local paint; it shadows the maskPaint field.
            Paint maskPaint = new Paint();
            int width = sourceImage.getWidth();
            int height = sourceImage.getHeight();
            Bitmap destinationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas destinationCanvas = new Canvas(destinationBitmap);
            //前景
            destinationCanvas.drawBitmap(sourceImage, 0, 0, maskPaint);
            //背景
            int[] destinationBuffer = new int[width * height];
            // The pixels are copied into an int array, engine.apply changes them using the mask,
            // and they are written back.
            destinationBitmap.getPixels(destinationBuffer, 0, width, 0, 0, width, height);
            engine.apply(destinationBuffer, maskBitmap);
            destinationBitmap.setPixels(destinationBuffer, 0, width, 0, 0, width, height);
            return destinationBitmap;
        }else{
            // Brush mode stacks the original copy and the result layer with coverPaint's alpha,
            // the same layers onDraw shows; resultBitmap holds whatever onDraw last built.
            Bitmap destinationBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas destinationCanvas = new Canvas(destinationBitmap);
            destinationCanvas.drawBitmap(originalBitmap, 0, 0, null);
            destinationCanvas.drawBitmap(resultBitmap, 0, 0, coverPaint);
            return destinationBitmap;
        }
    }

    public void setActionUpListener(OnActionUpListener l){
        this.actionUpListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Events are routed by pointer count; invalidate runs only when a handler reports true.
        boolean ret = true;
        switch (e.getPointerCount()) {
            case 1: {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    singleTouching = true;
                    // The inverse is computed once per gesture, at ACTION_DOWN, from the current
                    // zoom.
                    zoomMatrix.invert(inverseZoomMatrix);
                } else {
                    // Without a preceding single-finger down in this gesture, later events are
                    // refused and nothing redraws.
                    if (!singleTouching)
                        return false;
                }
                // With drawing disabled, single-finger events are still consumed and redrawn, but
                // have no effect.
                if (daubEnabled) {
                    ret = handleSingleTouch(e);
                }
            }
            break;
            case 2: {
                // A second finger cancels the stroke in progress without recording it and hides
                // the magnifier's zoom.
                if (singleTouching) {
                    resetCurrentPath();
                    singleTouching = false;
                    isTouchUp = true;
                    if (magnifier != null) {
                        magnifier.setDisplayZoom(false);
                    }
                }
                ret = handleMultiTouch(e);
            }
            break;
            // Three or more pointers are not handled.
            default: {
                ret = false;
            }
            break;
        }
        if (ret) {
            invalidate();
        }
        return ret;
    }

    protected boolean handleSingleTouch(MotionEvent e) {
        // In move mode one finger pans by the change since the last event, and lifting it clamps
        // the view.
        if (moveEnabled) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchPoint[0] = e.getX();
                    touchPoint[1] = e.getY();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    float curX = e.getX();
                    float curY = e.getY();
                    float dx = curX - touchPoint[0];
                    float dy = curY - touchPoint[1];
                    zoomMatrix.postTranslate(dx, dy);
                    touchPoint[0] = curX;
                    touchPoint[1] = curY;
                }
                break;
                case MotionEvent.ACTION_UP: {
                    clampZoom();
                }
                break;
            }
        } else {
            // The magnifier receives the raw event before the point is mapped.
            if (magnifier != null) {
                magnifier.handleTouch(e);
            }
            touchPoint[0] = e.getX();
            touchPoint[1] = e.getY();
            // Removing the zoom puts the point in the same space that fitMatrix maps into.
            inverseZoomMatrix.mapPoints(touchPoint);
            float curX = touchPoint[0];
            float curY = touchPoint[1];
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchX = (int) curX;
                    touchY = (int) curY;
                    isTouchUp = false;
                    startStroke(curX, curY);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    touchX = (int) curX;
                    touchY = (int) curY;
                    isTouchUp = false;
                    moveStroke(curX, curY);
                }
                break;
                case MotionEvent.ACTION_UP: {
                    isTouchUp = true;
                    endStroke();
                }
                break;
                // Other actions, such as cancel, report false, so onTouchEvent skips the redraw.
                default:
                    return false;
            }
        }
        return true;
    }

    private boolean handleMultiTouch(MotionEvent event) {
        // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger changed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                firstPointerX = event.getX(0);
                firstPointerY = event.getY(0);
                secondPointerX = event.getX(1);
                secondPointerY = event.getY(1);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float firstCurX = event.getX(0);
                float firstCurY = event.getY(0);
                float secondCurX = event.getX(1);
                float secondCurY = event.getY(1);
                // Pan is the average displacement of the two pointers; for example, moves of +10
                // and +20 give dx = 15.
                float dx = (firstCurX - firstPointerX + secondCurX - secondPointerX) / 2f;
                float dy = (firstCurY - firstPointerY + secondCurY - secondPointerY) / 2f;
                zoomMatrix.postTranslate(dx, dy);
                // The ratio of the current distance to the previous one, applied about the
                // midpoint; for example, 200 to 220 gives 1.1.
                float scale = pointerDistanceRatio(firstCurX, firstCurY, secondCurX, secondCurY);
                zoomMatrix.postScale(scale, scale, (firstCurX + secondCurX) / 2f, (firstCurY + secondCurY) / 2f);
                float curScale = getMatrixScale(zoomMatrix);
                //bigger than 4.0f scale
                if (curScale > 4.0f){
                    float extraScale = 4.0f / curScale;
                    zoomMatrix.postScale(extraScale, extraScale, (firstCurX + secondCurX) / 2f, (firstCurY + secondCurY) / 2f);
                }
                firstPointerX = firstCurX;
                firstPointerY = firstCurY;
                secondPointerX = secondCurX;
                secondPointerY = secondCurY;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Clamping runs when one finger of the pair lifts.
                clampZoom();
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Maps the view corners (0,0) and (w,h) through the zoom. If the zoomed width is smaller than
     * the view, the zoom resets to identity. Otherwise each edge is pulled back to within a 10%
     * gap; for example, with w = 1000 the gap is 100, and a left edge at 150 gives dx = -50.
     */
    protected void clampZoom() {
        float values[] = new float[4];
        values[0] = values[1] = 0.0f;
        values[2] = getWidth();
        values[3] = getHeight();
        zoomMatrix.mapPoints(values);
        System.out.println("l=" + values[0] + " t=" + values[1] + " r=" + values[2] + " b=" + values[3]);
        float dx = 0.0f;
        float dy = 0.0f;
        if (getWidth() > (values[2] - values[0])) {
            zoomMatrix.reset();
            if (magnifier != null) {
                magnifier.setMatCanvas(zoomMatrix);
            }
            return;
        } else {
            float gap = getWidth() * 0.1f;
            // The left edge is checked first, and the right edge only when the left one is in
            // range; the same holds for top and bottom.
            if (values[0] > gap) {
                dx = gap - values[0];
            } else if (values[2] < (getWidth() - gap)) {
                dx = getWidth() - gap - values[2];
            }
            if (values[1] > gap) {
                dy = gap - values[1];
            } else if (values[3] < (getHeight() - gap)) {
                dy = getHeight() - gap - values[3];
            }
            zoomMatrix.postTranslate(dx, dy);
        }
        // The magnifier is kept in step with the final zoom.
        if (magnifier != null) {
            magnifier.setMatCanvas(zoomMatrix);
        }
    }

    /**
     * The previous distance comes from the stored pointer fields, so this must run before
     * handleMultiTouch overwrites them.
     */
    protected float pointerDistanceRatio(float x1, float y1, float x2, float y2) {
        double previousPointerDistance = Math.sqrt((firstPointerX - secondPointerX) * (firstPointerX - secondPointerX)
                + (firstPointerY - secondPointerY) * (firstPointerY - secondPointerY));
        double currentPointerDistance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return ((float)(currentPointerDistance / previousPointerDistance));
    }

    /**
     * values[0] is the x scale entry; it equals the zoom because the zoom matrix only receives
     * translations and uniform scales.
     */
    public float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0];
    }

    /**
     * 设置画笔的大小
     */
    public void setPaintWidth(float size) {
        // The width is in view units; the mask canvas matrix scales it, so 42 becomes 84 mask
        // pixels when the image is shown at half size.
        strokePaint.setStrokeWidth(size);
        eraserPaint.setStrokeWidth(size);
        if (magnifier != null){
            magnifier.setPaintWidth(size);
        }
    }

    /**
     * Recycles the result, copy and mask bitmaps and releases the engine, leaving sourceImage as
     * it was given. The flags and all four history lists are reset, so setImage and segment are
     * needed before further use.
     */
    public void release(){
        if(resultBitmap != null && !resultBitmap.isRecycled()){
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if(originalBitmap != null && !originalBitmap.isRecycled()){
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if(maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if(engine != null){
            engine.release();
            engine = null;
        }

        maskCanvas = null;
        segmentDone = false;
        bokehApplied = false;
        undoStack.clear();
        redoStack.clear();
        undoGroups.clear();
        redoGroups.clear();
        showCover = false;
    }
}
